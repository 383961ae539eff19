package br.rvplayer.player

/** Encerra no servidor a tela deste cliente. */
internal suspend fun SessaoViewModel.manterTelaAtiva(): Result<Unit> =
    runCatching { Dados.encerrarTela(clienteId) }
