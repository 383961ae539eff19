/*
 * Keeps twenty-two values fixed at construction and exposes them as a two-argument function, so a
 * caller holding only a composer and a changed mask can call ScreensLambda1 with them.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

// Repassa os valores capturados e o Composer para ScreensLambda1.
class ScreensExternalLambda1(val conta: Conta, val serie: Serie, val set: Set<*>, val list: List<*>, val flagA: Boolean, val flagB: Boolean, val flagC: Boolean, val items: List<*>, val selected: Int?, val onSelect: (Any?) -> Any?, val flagD: Boolean, val flagE: Boolean, val onBack: () -> Any?, val onClose: () -> Any?, val onChange: (Any?) -> Any?, val onAction: (Any?, Any?) -> Any?, val onOther: (Any?, Any?) -> Any?, val onPick: (Any?) -> Any?, val onRender: (Any?, Any?, Any?) -> Any?, val onDone: () -> Any?, val mode: Int, val count: Int) : Function2<Any?, Any?, Any?> {
  /**
   * The first argument must be a Composer and the second an Int, or the cast throws; fields pass
   * in declaration order, both arguments go last, and the result returns unchanged.
   */
  override fun invoke(composer: Any?, changed: Any?): Any? = ScreensLambda1(conta, serie, set, list, flagA, flagB, flagC, items, selected, onSelect, flagD, flagE, onBack, onClose, onChange, onAction, onOther, onPick, onRender, onDone, mode, count, composer as Composer, changed as Int)
}
