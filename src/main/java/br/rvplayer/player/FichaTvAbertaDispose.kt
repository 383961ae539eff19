package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

// Marks the sheet as closed when the effect leaves the composition.
class FichaTvAbertaDispose() : DisposableEffectResult {
    override fun dispose() {
        // Shared flag, cleared unconditionally, whichever sheet registered this effect.
        FichaTvAberta.aberta = false
    }
}
