package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

/** Avisa [JanelasTv] que a janela fechou quando o efeito é descartado. */
internal class FechamentoJanelasTv : DisposableEffectResult {
    /**
     * Runs when the owning effect leaves composition or its keys change.
     */
    override fun dispose() {
        JanelasTv.fechou()
    }
}
