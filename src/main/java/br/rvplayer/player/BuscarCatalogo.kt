package br.rvplayer.player

/** O que a busca achou: filmes, séries e canais, e os nomes sugeridos. */
data class ResultadoDaBusca(
    val filmes: List<Cartao> = emptyList(),
    val series: List<Cartao> = emptyList(),
    val canais: List<Cartao> = emptyList(),
    val sugestoes: List<String> = emptyList(),
)

/**
 * Filtra filmes, séries e canais pelos termos e ranqueia os hits por relevância (até 40 por tipo).
 * Sugere até 6 nomes distintos, tirados de filmes e séries pela ordem de relevância.
 */
suspend fun buscarTitulos(catalogo: EstadoCatalogo, termos: List<String>): ResultadoDaBusca {
    val filmes = achar(termos, catalogo.filmes)
    val series = achar(termos, catalogo.series)
    val canais = achar(termos, catalogo.canais)
    // sortedByDescending is stable, so a film and a series with equal scores keep films first. The
    // merged list holds at most 80 entries.
    val toda = (filmes + series).sortedByDescending { it.second }
    // distinctBy keeps the first, highest-ranked spelling of each normalized name. Trimming runs
    // before normalizing.
    val nomes = toda.map { it.first.nome.trim() }.distinctBy { normalizarBusca(it) }.take(6)
    return ResultadoDaBusca(
        filmes.map { it.first },
        series.map { it.first },
        canais.map { it.first },
        nomes,
    )
}

/**
 * Relevance is scored only for items that match. The top 40 are kept after sorting.
 */
private fun achar(termos: List<String>, cartoes: List<Cartao>): List<Pair<Cartao, Int>> =
    cartoes
        .asSequence()
        .filter { casaBusca(it.busca, termos) }
        .map { it to relevanciaDaBusca(it.busca, termos) }
        .sortedByDescending { it.second }
        .take(40)
        .toList()
