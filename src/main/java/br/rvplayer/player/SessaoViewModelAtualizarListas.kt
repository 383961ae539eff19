package br.rvplayer.player

/**
 * Rebusca as listas do perfil `id` e só as aplica se ele ainda for o perfil
 * vigente. Os itens de todas as listas vêm numa só busca e cada chave passa
 * por [chaveLocal]. Falhas são ignoradas.
 */
suspend fun SessaoViewModel.atualizarListas(id: String) {
    val atualizadas = runCatching {
        val listasBrutas = Dados.listas(id)
        // Lists with a null id are left out here and below.
        val todosItens = Dados.itensDasListas(listasBrutas.mapNotNull { it.id })
        val porLista = todosItens.groupBy { it.listaId }
        listasBrutas.mapNotNull { lista ->
            val listaId = lista.id ?: return@mapNotNull null
            ListaComItens(
                id = listaId,
                nome = lista.nome,
                itens = (porLista[listaId] ?: emptyList()).map {
                    it.copy(chave = chaveLocal(it.chave, it.obra))
                },
            )
        }
    }.getOrNull()
    // The profile may change during the fetch; results for a profile no longer current are
    // dropped.
    atualizadas?.let { if (perfil?.id == id) listas = it }
}
