/*
 * Keeps twenty-two values fixed at construction and exposes them as a two-argument function, so a
 * caller supplying only a composer and a changed mask can call ScreensLambda30 with them.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

// Repassa os valores capturados e o Composer para ScreensLambda30.
class ScreensExternalLambda30(val conta: Conta, val filme: Filme, val id: Long, val item: ItemHistorico, val flagA: Boolean, val flagB: Boolean, val flagC: Boolean, val items: List<*>, val selected: Int?, val onSelect: (Any?) -> Any?, val flagD: Boolean, val flagE: Boolean, val flagF: Boolean, val onBack: () -> Any?, val onClose: () -> Any?, val onReset: () -> Any?, val onChange: (Any?) -> Any?, val onPick: (Any?) -> Any?, val onAction: (Any?, Any?) -> Any?, val onDone: () -> Any?, val mode: Int, val count: Int) : Function2<Any?, Any?, Any?> {
  /**
   * The casts throw unless the first argument is a Composer and the second an Int; fields pass in
   * declaration order, with both arguments appended and the result returned as is.
   */
  override fun invoke(composer: Any?, changed: Any?): Any? = ScreensLambda30(conta, filme, id, item, flagA, flagB, flagC, items, selected, onSelect, flagD, flagE, flagF, onBack, onClose, onReset, onChange, onPick, onAction, onDone, mode, count, composer as Composer, changed as Int)
}
