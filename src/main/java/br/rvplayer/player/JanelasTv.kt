/*
 * Keeps a count of open secondary windows in Compose state, so composables that read it recompose
 * when it changes.
 */
package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Quantas janelas secundárias estão abertas.
 */
object JanelasTv {
    var abertas by mutableStateOf(0)
        private set

    fun abriu() { abertas++ }
    /**
     * Clamped at zero, so an unmatched fechou leaves the count at 0 rather than negative.
     */
    fun fechou() { abertas = (abertas - 1).coerceAtLeast(0) }
}
