/*
 * Converts an index-based span request into a call of the per-item span lambda, with the grid's
 * span scope as its receiver.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ColecaoItemsSpan<T>(private val span: LazyGridItemSpanScope.(T) -> GridItemSpan, private val items: List<T>) : Function2<LazyGridItemSpanScope, Int, GridItemSpan> {
    override fun invoke(p1: LazyGridItemSpanScope, p2: Int): GridItemSpan {
        return this.span(p1, this.items.get(p2))
    }
}
