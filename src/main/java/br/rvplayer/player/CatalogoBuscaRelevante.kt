package br.rvplayer.player

/**
 * Busca relevante: os nomes (sem repetição, no máximo 10) dos cartões que
 * casam com os termos digitados, do mais relevante ao menos.
 */
suspend fun buscarRelevantes(base: List<Cartao>, termos: List<String>): List<String> =
    base.asSequence()
        .filter { casaBusca(it.busca, termos) }
        .sortedByDescending { relevanciaDaBusca(it.busca, termos) }
        .map { it.nome }
        .distinct()
        .take(10)
        .toList()
