package br.rvplayer.player

/** O que a limpeza do histórico apaga. A explicação de cada escopo vive aqui,
 *  junto da definição, e é o texto mostrado ao usuário. */
enum class EscopoLimpeza(val rotulo: String, val explicacao: String) {
    /**
     * CONTINUAR and ASSISTIDOS split TUDO by kind of data. FILMES and SERIES split it by kind of
     * title.
     */
    CONTINUAR("Em andamento", "Some de \"continuar assistindo\". As marcas de já visto ficam."),
    ASSISTIDOS("Marcas de assistido", "Os títulos voltam a aparecer como não vistos."),
    FILMES("Filmes", "Progresso e marcas de já visto dos filmes. As séries ficam."),
    SERIES("Séries", "Progresso e marcas de já visto das séries. Os filmes ficam."),
    TUDO("Tudo", "Continuar assistindo e marcas de já visto."),
}
