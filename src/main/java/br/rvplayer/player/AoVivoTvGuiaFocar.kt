/*
 * When invoked, stores this channel's chave in canalDoFoco, replacing whatever was stored before.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState

internal class AoVivoTvGuiaFocar(private val canal: Cartao, private val canalDoFoco: MutableState<String?>) : () -> Unit {

    override fun invoke() {
        canalDoFoco.value = canal.chave
    }
}
