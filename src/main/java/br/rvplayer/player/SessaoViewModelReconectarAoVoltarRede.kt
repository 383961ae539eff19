package br.rvplayer.player

/** Quando a rede volta, reconecta. */
internal fun SessaoViewModel.reconectarAoVoltarRede() = reconectar()
