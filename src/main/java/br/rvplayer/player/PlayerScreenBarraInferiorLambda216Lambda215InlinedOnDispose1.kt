/*
 * When the effect is disposed, reports false once through aoPrepararSaltoTv.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult

class `PlayerScreenBarraInferiorLambda216Lambda215InlinedOnDispose1`(
  private val aoPrepararSaltoTv: (Boolean) -> Unit
) : DisposableEffectResult {
  override fun dispose() {
    aoPrepararSaltoTv(false)
  }
}
