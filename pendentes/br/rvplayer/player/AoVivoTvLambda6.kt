/*
 * Captures the category list, the channel list, the chosen-category state, the request counter,
 * the first-channel focus requester and the session model, and builds lazy list items with them
 * through aoVivoTvLambda6.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class `AoVivoTvLambda6`(
  val `$categorias`: List<Categoria>,
  val `$canais`: List<Cartao>,
  val `$escolhida`: MutableState<String>,
  val `$pedidosDeCanais`: MutableIntState,
  val `$primeiroCanal`: FocusRequester,
  val `$model`: SessaoViewModel,
) : Function1<LazyListScope, Unit> {
  override fun invoke(scope: LazyListScope) {
    aoVivoTvLambda6(`$categorias`, `$canais`, `$escolhida`, `$pedidosDeCanais`, `$primeiroCanal`, `$model`, scope)
  }
}
