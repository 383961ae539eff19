/*
 * Raises the shared pedidosDeFoco counter by one on each call, so readers see a new value.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableIntState

internal class AoVivoTvGuiaSumirFoco(private val pedidosDeFoco: MutableIntState) : () -> Unit {

    override fun invoke() {
        pedidosDeFoco.intValue++
    }
}
