package br.rvplayer.player

/** Guarda episódios num mapa e regrava o histórico reconciliado. */
suspend fun SessaoViewModel.sincronizarEpisodios(
    serieId: String,
    eps: List<Episodio>,
) {
    episodiosConhecidos[serieId] = eps
    aplicarHistorico(
        historicoCompleto.map {
            // Each item is reconciled against every series stored, not only this one.
            reconciliarItem(it, episodiosConhecidos)
        },
    )
}
