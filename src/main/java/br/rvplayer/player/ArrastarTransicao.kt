package br.rvplayer.player

/** Arrasta a transição do reprodutor pelo deslocamento vertical do dedo. */
suspend fun arrastarTransicao(player: TransicaoDoPlayer, dy: Float, alturaDaTelaPx: Float) =
    player.arrastar(dy, alturaDaTelaPx)
