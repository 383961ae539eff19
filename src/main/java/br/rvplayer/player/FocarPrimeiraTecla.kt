package br.rvplayer.player

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

// Espera um quadro para o layout posicionar as teclas antes de pedir o foco.
suspend fun focarPrimeiraTecla(primeira: FocusRequester) {
    // The empty block just suspends until the next frame is produced.
    withFrameNanos { }
    primeira.tentarFoco()
}
