package br.rvplayer.player

/** Coloca ou tira uma obra de uma lista; volta ao estado anterior se falhar. */
suspend fun SessaoViewModel.alternarNaLista(
    dentro: Boolean,
    listaId: String,
    chave: String,
    titulo: String,
    capa: String,
    antes: List<ListaComItens>,
) {
    val resultado = runCatching {
        if (dentro) {
            Dados.adicionarNaLista(listaId, chave, titulo, capa)
        } else {
            Dados.removerDaLista(listaId, chave)
        }
    }
    // On failure, the caller's snapshot `antes` replaces `listas`; success leaves `listas` as is.
    if (resultado.isFailure) {
        listas = antes
        avisos.erro("Não consegui salvar na lista")
    }
}
