/*
 * Cleanup result for a disposable effect that unregisters one sheet entry from its layer's shared
 * stack.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

/**
 * Tira a [entrada] da pilha da [camada] quando a folha sai da composição.
 */
class DesignKtFolhaOnDispose(
    private val camada: CamadaDeFolhas,
    private val entrada: CamadaDeFolhas.Entrada,
) : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition, so this sheet's entry no longer stays in
        // camada.pilha.
        camada.pilha.remove(entrada)
    }
}
