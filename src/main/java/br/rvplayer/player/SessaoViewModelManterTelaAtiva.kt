package br.rvplayer.player

/** Renova no servidor o registro da tela deste cliente (o sinal de que ela segue tocando). */
internal suspend fun SessaoViewModel.manterTelaAtiva(): Result<Unit> = runCatching {
    val conta = conta ?: return@runCatching
    Dados.sinalDeTela(
        clienteId, perfil?.nome.orEmpty(), android.os.Build.MODEL ?: "Aparelho",
        impressaoDaCredencial(Dados.salDaConta(), conta),
    )
}
