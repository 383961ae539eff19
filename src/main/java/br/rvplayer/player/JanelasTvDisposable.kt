/*
 * Calls JanelasTv.fechou() when the owning DisposableEffect is disposed.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

private class JanelasTvDisposable : DisposableEffectResult {
    override fun dispose() {
        JanelasTv.fechou()
    }
}
