/*
 * Zero-argument callback that passes its captured item to aoTocar when invoked.
 */
package br.rvplayer.player

internal class ListaContinuarTocar(private val aoTocar: (ItemHistorico) -> Unit, private val item: ItemHistorico) : () -> Unit {
    override fun invoke() {
        aoTocar(item)
    }
}
