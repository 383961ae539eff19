package br.rvplayer.player

/** A cada recusa do plano, pede o recurso que faltou e recarrega o plano. */
internal suspend fun SessaoViewModel.observarRecusasDoPlano(client: SyncClient) {
    client.recusasDoPlano.collect { código ->
        pedirPlano(if (código == "sem-direito-voz") Recurso.FALAR else Recurso.CRIAR_SALA)
        recarregarPlano()
    }
}
