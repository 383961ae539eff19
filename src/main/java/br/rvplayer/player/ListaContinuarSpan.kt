/*
 * Adapts a per-item span function to the index-based form lazy grids use, reading lista at each
 * index, which must be in range.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

class ListaContinuarSpan(private val span: (LazyGridItemSpanScope, ItemHistorico) -> GridItemSpan, private val lista: List<ItemHistorico>) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    override fun invoke(linha: LazyGridItemSpanScope, indice: Int): GridItemSpan {
        return span(linha, lista[indice])
    }
}
