/*
 * Disposal hook that calls JanelasTv.fechou when its effect leaves composition.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

private class JanelasTvDispose : DisposableEffectResult {
    override fun dispose() { JanelasTv.fechou() }
}
