/*
 * Packages the catalog grid's content as a receiver function on LazyGridScope, forwarding its
 * captured cards, actions, both states and model to conteudoGrade.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.runtime.MutableState

private class CatalogoTvGridLambda(
    private val list: List<Cartao>,
    private val tv: AcoesTv,
    private val state: MutableState<Cartao?>,
    private val state1: MutableState<Boolean>,
    private val model: SessaoViewModel
) : Function1<LazyGridScope, Unit> {
    override fun invoke(p1: LazyGridScope) {
        conteudoGrade(list, tv, state, state1, model, p1)
    }
}
