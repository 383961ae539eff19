/*
 * Marks the grid entry as not ready when its effect is disposed.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

private class PortaGradeDispose(
    private val entrada: EntradaDaGradeTv,
) : DisposableEffectResult {
    override fun dispose() { entrada.pronta = false }
}
