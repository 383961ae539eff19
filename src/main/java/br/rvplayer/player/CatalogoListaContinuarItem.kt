/*
 * Renders entry i of the history list as a continue-watching row, binding the tap and menu
 * callbacks to that same entry.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable

internal class CatalogoListaContinuarItem(
    private val items: List<ItemHistorico>,
    private val aoTocar: (ItemHistorico) -> Unit,
    private val aoMenu: (ItemHistorico) -> Unit,
) {
    @Composable
    operator fun invoke(escopo: LazyGridItemScope, i: Int) {
        // Throws if i falls outside the bounds of items.
        val h = items[i]
        LinhaContinuar(h, { aoTocar(h) }, { aoMenu(h) })
    }
}
