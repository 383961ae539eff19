package br.rvplayer.player

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

/**
 * Pede o foco depois do próximo quadro, ignorando falhas ao pedir o foco.
 */
suspend fun focarDepoisDoQuadro(foco: FocusRequester) {
    // Waiting one frame lets the target attach before focus is requested.
    withFrameNanos {}
    runCatching { foco.requestFocus() }
}
