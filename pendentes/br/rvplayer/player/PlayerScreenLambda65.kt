/*
 * Stores three flags, a Float, two callbacks and two ints, then forwards them with a Composer and
 * an Int to playerScreenLambda65.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

class `PlayerScreenLambda65`(
  val flag0: Boolean,
  val onEvent1: () -> Any?,
  val flag2: Boolean,
  val flag3: Boolean,
  val peso4: Float,
  val onEvent5: (Any?, Any?) -> Any?,
  val inteiro6: Int,
  val inteiro7: Int
) : Function2<Any?, Any?, Any?> {
  override fun invoke(p1: Any?, p2: Any?): Any? = playerScreenLambda65(flag0, onEvent1, flag2,
      flag3, peso4, onEvent5, inteiro6, inteiro7, p1 as Composer, p2 as Int)
}
