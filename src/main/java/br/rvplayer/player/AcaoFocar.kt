/*
 * Action that calls focar with its card, the naVitrine flag state and the focused-card state.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState

internal class AcaoFocar(
    private val cartao: Cartao,
    private val naVitrine: MutableState<Boolean>,
    private val foco: MutableState<Cartao?>,
) : () -> Unit {
    override fun invoke() {
        focar(naVitrine, foco, cartao)
    }
}
