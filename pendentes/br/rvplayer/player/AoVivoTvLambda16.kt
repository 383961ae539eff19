/*
 * Captures a title, weight, tint, optional subtitle, callbacks and a modifier so that a composable
 * body can be replayed with a Composer.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

class `AoVivoTvLambda16`(
    val `$title`: String,
    val `$weight`: Float,
    val `$tint`: Long,
    val `$noAr`: NoAr?,
    val `$subtitle`: String?,
    val `$modifier`: Modifier,
    val `$onClick`: () -> Unit,
    val `$onFocus`: () -> Unit,
    val `$onSelect`: (() -> Unit)?,
    val `$changed`: Int,
) : Function2<Composer, Int, Unit> {
  /**
   * Each call hands aoVivoTvLambda16 two changed values: the one captured at construction and the
   * one supplied with this call.
   */
  override fun invoke(composer: Composer, changed: Int) {
    aoVivoTvLambda16(`$title`, `$weight`, `$tint`, `$noAr`, `$subtitle`, `$modifier`, `$onClick`, `$onFocus`, `$onSelect`, `$changed`, composer, changed)
  }
}
