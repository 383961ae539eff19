package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

/** Ao sair da composição, avisa que a folha foi fechada. */
class AoFecharFolhaEfeito(private val aoAbrirFolha: (Boolean) -> Unit) : DisposableEffectResult {
    /**
     * Disposal always passes false, marking the sheet closed whatever its earlier state.
     */
    override fun dispose() = aoAbrirFolha(false)
}
