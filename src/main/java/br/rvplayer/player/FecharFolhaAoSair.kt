package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

/** Ao ser descartado, avisa que a folha fechou. */
private class FecharFolhaAoSair(private val aoAbrirFolha: (Boolean) -> Unit) : DisposableEffectResult {
    /**
     * Runs on leaving composition or key change, always reporting false.
     */
    override fun dispose() = aoAbrirFolha(false)
}
