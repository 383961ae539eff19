/*
 * Adapts span to the grid's index-based span callback. For an index, it passes the scope and
 * items[index] to span and returns the resulting GridItemSpan.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import kotlin.jvm.functions.Function2
import kotlin.jvm.internal.Lambda

class CatalogoTvGridSpanLambda(
    private val span: Function2<Any?, Any?, GridItemSpan>,
    private val items: List<Any?>,
) : Lambda<GridItemSpan>(2), Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan =
        span(scope, items[index])
}
