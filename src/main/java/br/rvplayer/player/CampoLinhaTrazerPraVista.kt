/*
 * Delays and then asks the given requester to bring its field into the visible area.
 */
package br.rvplayer.player

import androidx.compose.foundation.relocation.BringIntoViewRequester
import kotlinx.coroutines.delay

/**
 * Espera 250ms e traz o campo para a área visível.
 */
suspend fun campoLinhaTrazerPraVista(trazerPraVista: BringIntoViewRequester) {
    // If the calling coroutine is cancelled during this 250 ms wait, bringIntoView is never
    // reached.
    delay(250L)
    trazerPraVista.bringIntoView()
}
