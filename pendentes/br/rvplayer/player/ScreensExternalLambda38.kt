/*
 * Binds seven fixed values so ScreensLambda38 can be called with only a composer and mask.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

// Repassa os valores capturados e o Composer para ScreensLambda38.
class ScreensExternalLambda38(val estado: EstadoSala, val titulo: String, val subtitulo: String, val chave: ChaveDaSala, val onEntrar: () -> Any?, val onSair: () -> Any?, val mode: Int) : Function2<Any?, Any?, Any?> {
  /**
   * Non-Composer or non-Int arguments make the casts throw; the result returns unchanged.
   */
  override fun invoke(composer: Any?, changed: Any?): Any? = ScreensLambda38(estado, titulo, subtitulo, chave, onEntrar, onSair, mode, composer as Composer, changed as Int)
}
