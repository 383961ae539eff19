/*
 * Holds the same field list as PlayerScreenLambda55 but forwards it to playerScreenLambda66, so
 * the two classes must keep identical field orders if their target functions share a signature. On
 * invocation, p1 is cast to Composer and p2 to Int before everything goes to the target.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

class `PlayerScreenLambda66`(
  val texto0: String,
  val texto1: String,
  val texto2: String,
  val flag3: Boolean,
  val texto4: String,
  val cor5: Long,
  val flag6: Boolean,
  val flag7: Boolean,
  val ar: NoAr,
  val flag9: Boolean,
  val inteiro10: Int,
  val flag11: Boolean,
  val inteiro12: Int,
  val flag13: Boolean,
  val flag14: Boolean,
  val flag15: Boolean,
  val inteiro16: Int,
  val flag17: Boolean,
  val onEvent18: () -> Any?,
  val onEvent19: () -> Any?,
  val onEvent20: () -> Any?,
  val onEvent21: () -> Any?,
  val onEvent22: () -> Any?,
  val onEvent23: () -> Any?,
  val onEvent24: () -> Any?,
  val onEvent25: () -> Any?,
  val onEvent26: () -> Any?,
  val flag27: Boolean,
  val onEvent28: () -> Any?,
  val requester: FocusRequester,
  val modifier: Modifier,
  val inteiro31: Int,
  val inteiro32: Int,
  val inteiro33: Int,
  val inteiro34: Int,
  val inteiro35: Int
) : Function2<Any?, Any?, Any?> {
  /**
   * Every argument is positional, so the many same-typed flags and callbacks must line up with
   * playerScreenLambda66's parameters, where a misordering still compiles. Wrong argument types
   * throw ClassCastException at the casts.
   */
  override fun invoke(p1: Any?, p2: Any?): Any? = playerScreenLambda66(texto0, texto1, texto2,
      flag3, texto4, cor5, flag6, flag7, ar, flag9, inteiro10, flag11, inteiro12, flag13, flag14,
      flag15, inteiro16, flag17, onEvent18, onEvent19, onEvent20, onEvent21, onEvent22, onEvent23,
      onEvent24, onEvent25, onEvent26, flag27, onEvent28, requester, modifier, inteiro31,
      inteiro32, inteiro33, inteiro34, inteiro35, p1 as Composer, p2 as Int)
}
