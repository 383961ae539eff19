/*
 * Binds sixteen values fixed at construction so ScreensLambda4 can be called through a
 * two-argument function.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

// Repassa os valores capturados e o Composer para ScreensLambda4.
class ScreensExternalLambda4(val titulo: String, val subtitulo: String, val rotulo: String, val items: List<*>, val texto: String, val flagA: Boolean, val flagB: Boolean, val flagC: Boolean, val onClick: () -> Any?, val onCancel: () -> Any?, val cartao: Cartao?, val conta: Conta, val flagD: Boolean, val mode: Int, val count: Int, val extra: Int) : Function2<Any?, Any?, Any?> {
  /**
   * The casts require a Composer then an Int, else they throw; both go after all sixteen fields
   * and the result returns unchanged.
   */
  override fun invoke(composer: Any?, changed: Any?): Any? = ScreensLambda4(titulo, subtitulo, rotulo, items, texto, flagA, flagB, flagC, onClick, onCancel, cartao, conta, flagD, mode, count, extra, composer as Composer, changed as Int)
}
