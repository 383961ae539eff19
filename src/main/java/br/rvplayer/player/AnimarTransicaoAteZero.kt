package br.rvplayer.player

/** Anima o progresso da transição do reprodutor de volta a zero. */
suspend fun animarTransicaoAteZero(player: TransicaoDoPlayer) = player.animarAte(0f)
