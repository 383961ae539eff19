/*
 * On disposal, calls aoSumirFocado only if focadoAgora reads true at that moment.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.State

private class AoVivoTvFocoDispose(private val focadoAgora: State<Boolean>, private val aoSumirFocado: () -> Unit) : DisposableEffectResult {

    override fun dispose() {
        if (focadoAgora.value) aoSumirFocado()
    }
}
