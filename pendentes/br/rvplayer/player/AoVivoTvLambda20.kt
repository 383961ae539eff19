/*
 * Captures categories, the channel map, EPG cache, account, colors, scroll state, the
 * chosen-category state and callbacks, then fills a LazyListScope through aoVivoTvLambda20.
 */
package br.rvplayer.player

import androidx.compose.foundation.ScrollState
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class `AoVivoTvLambda20`(
  val `$categorias`: List<Categoria>,
  val `$conta`: Conta?,
  val `$epg`: CacheDeEpg,
  val `$corA`: Long,
  val `$corB`: Long,
  val `$scrollState`: ScrollState,
  val `$mapaDeCanais`: Map<String, List<Cartao>>,
  val `$escolhida`: MutableState<String>,
  val `$corC`: Long,
  val `$pedidosDeCanais`: MutableIntState,
  val `$changed`: Int,
  val `$acoes`: AcoesTv,
  val `$primeiroCanal`: FocusRequester,
) : Function1<LazyListScope, Unit> {
  /**
   * Every captured value goes through unchanged in constructor order, with the scope last. Adding
   * a capture means changing both this constructor and the callee's parameter list in step.
   */
  override fun invoke(scope: LazyListScope) {
    aoVivoTvLambda20(`$categorias`, `$conta`, `$epg`, `$corA`, `$corB`, `$scrollState`, `$mapaDeCanais`, `$escolhida`, `$corC`, `$pedidosDeCanais`, `$changed`, `$acoes`, `$primeiroCanal`, scope)
  }
}
