/*
 * Holds the same field list as PlayerScreenLambda38, but invoking it forwards the values to
 * playerScreenLambda43 instead, with a Composer and an Int.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer

class `PlayerScreenLambda43`(
  val cor0: Long,
  val cor1: Long,
  val cor2: Long,
  val cor3: Long,
  val flag4: Boolean,
  val flag5: Boolean,
  val flag6: Boolean,
  val flag7: Boolean,
  val flag8: Boolean,
  val cor9: Long,
  val onEvent10: () -> Any?,
  val flag11: Boolean,
  val id12: Long?,
  val onEvent13: (Any?) -> Any?,
  val onEvent14: () -> Any?,
  val onEvent15: (Any?) -> Any?,
  val flag16: Boolean,
  val onEvent17: (Any?, Any?) -> Any?,
  val onEvent18: (Any?, Any?) -> Any?,
  val inteiro19: Int,
  val inteiro20: Int,
  val inteiro21: Int
) : Function2<Any?, Any?, Any?> {
  /**
   * Argument order must match playerScreenLambda43's parameters exactly, since each argument is
   * passed by position and neighbouring flags share a type.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? = playerScreenLambda43(cor0, cor1, cor2, cor3,
      flag4, flag5, flag6, flag7, flag8, cor9, onEvent10, flag11, id12, onEvent13, onEvent14,
      onEvent15, flag16, onEvent17, onEvent18, inteiro19, inteiro20, inteiro21, p1 as Composer,
      p2 as Int)
}
