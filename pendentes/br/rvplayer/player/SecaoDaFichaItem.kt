package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

/** Conteúdo de cada item da lista de seções da ficha. */
@Composable
internal fun LazyItemScope.SecaoDaFichaItem(
    items: List<SecaoDaFicha<Any?>>,
    aoAbrirCartao: (Midia) -> Unit,
    index: Int,
) {
    // index must lie within items, or this throws IndexOutOfBoundsException.
    val ficha = items[index]
    SecaoDaFichaLinha(ficha, aoAbrirCartao)
}
