/*
 * Zero-argument callback that passes its captured item to aoMenu when invoked.
 */
package br.rvplayer.player

internal class ListaContinuarMenu(private val aoMenu: (ItemHistorico) -> Unit, private val item: ItemHistorico) : () -> Unit {
    override fun invoke() {
        aoMenu(item)
    }
}
