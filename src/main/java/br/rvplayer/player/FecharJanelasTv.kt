/*
 * Compose effect cleanup that calls JanelasTv.fechou when the effect is disposed.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

class FecharJanelasTv : DisposableEffectResult {
    override fun dispose() {
        JanelasTv.fechou()
    }
}
