/*
 * Waits twelve frames, then asks the given requester to take focus.
 */
package br.rvplayer.player

import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.focus.FocusRequester

private suspend fun tentarFocoAposQuadros(corpo: FocusRequester) {
    repeat(12) { withFrameNanos { } }
    corpo.tentarFoco()
}
