/*
 * Captures channels, the EPG cache, the account, both focus requesters, the focused-channel state
 * and the per-category channel map. When invoked on a LazyListScope, it hands all of them to
 * aoVivoTvLambda8, which adds the channel items.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

class `AoVivoTvLambda8`(
  val `$canais`: List<Cartao>,
  val `$epg`: CacheDeEpg,
  val `$conta`: Conta?,
  val `$categoriaEscolhida`: FocusRequester,
  val `$primeiroCanal`: FocusRequester,
  val `$acoes`: AcoesTv,
  val `$focado`: MutableState<Cartao?>,
  val `$escolhida`: MutableState<String>,
  val `$canaisPorCategoria`: Map<String, List<Cartao>>,
  val `$model`: SessaoViewModel,
) : Function1<LazyListScope, Unit> {
  override fun invoke(scope: LazyListScope) {
    aoVivoTvLambda8(`$canais`, `$epg`, `$conta`, `$categoriaEscolhida`, `$primeiroCanal`, `$acoes`, `$focado`, `$escolhida`, `$canaisPorCategoria`, `$model`, scope)
  }
}
