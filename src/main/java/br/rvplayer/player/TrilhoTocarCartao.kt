/*
 * Binds one Cartao to aoTocar, giving a callback that takes no arguments.
 */
package br.rvplayer.player

internal class TrilhoTocarCartao(
    private val aoTocar: (Cartao) -> Unit,
    private val cartao: Cartao,
) : Function0<Unit> {
    override fun invoke() {
        aoTocar(cartao)
    }
}
