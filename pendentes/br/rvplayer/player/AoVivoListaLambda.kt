/*
 * Keeps the arguments for montarListaAoVivo and, when invoked on a LazyListScope, forwards all six
 * to it in fixed order, acting as list-building content.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyListScope

class AoVivoListaLambda(
    private val total: Int,
    private val items: List<Categoria>,
    private val index: Int,
    private val label: String,
    private val onSelect: (String?) -> Unit,
    private val counts: Map<String, List<Cartao>>,
) : Function1<LazyListScope, Unit> {
    override fun invoke(it: LazyListScope) {
        it.montarListaAoVivo(total, items, index, label, onSelect, counts)
    }
}
