/*
 * Stores two ints, two booleans and four callbacks, then forwards them with a Composer and an Int
 * to playerScreenLambda25 when invoked.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

class `PlayerScreenLambda25`(
  val inteiro: Int,
  val booleano: Boolean,
  val booleano1: Boolean,
  val onEvent: (Any?) -> Any?,
  val onEvent1: () -> Any?,
  val onEvent2: () -> Any?,
  val onEvent3: () -> Any?,
  val inteiro1: Int
) : Function2<Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?): Any? = playerScreenLambda25(inteiro, booleano,
      booleano1, onEvent, onEvent1, onEvent2, onEvent3, inteiro1, p1 as Composer, p2 as Int)
}
