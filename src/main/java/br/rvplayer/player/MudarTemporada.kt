/*
 * A click action that writes its fixed season number t into shared Compose state.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableIntState

class MudarTemporada(private val t: Int, private val temporada: MutableIntState) : () -> Unit {
    override fun invoke() {
        temporada.intValue = t
    }

}
