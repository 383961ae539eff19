/*
 * Turns a category click into a no-argument function that hands the chosen-category state, the
 * channel request counter and this category's id to aoVivoTvEscolher.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Clicar escolhe a categoria. */
internal class `AoVivoTvCliqueCategoria`(
  private val `$c`: Categoria,
  private val `$escolhida`: MutableState<String>,
  private val `$pedidosDeCanais`: MutableIntState,
) : Function0<Unit> {
  override fun invoke() {
    aoVivoTvEscolher(`$escolhida`, `$pedidosDeCanais`, `$c`.id)
  }
}
