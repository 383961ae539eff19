/*
 * Shows history items in progress as a one-column lazy grid keyed by each item's chave, or a
 * centered message when the list is empty, with the caller supplying the top and bottom insets and
 * the click and long-click handlers.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Single-column list of items in progress, or a centered message when there are none.
@Composable
private fun ListaContinuar(list: List<ItemHistorico>, bottomPadding: Dp, topPadding: Dp = 0.dp, onClick: (ItemHistorico) -> Unit, onLongClick: (ItemHistorico) -> Unit) {
    if (list.isEmpty()) {
        // The caller's top inset is applied before the uniform 30dp, so a topPadding of 20dp
        // leaves 50dp above the message.
        Box(Modifier.fillMaxSize().padding(top = topPadding).padding(30.dp), contentAlignment = Alignment.Center) {
            Text("Nada começado ainda.", style = Tipo.miudo, textAlign = TextAlign.Center)
        }
        // Returning early means the grid is never composed for an empty list.
        return
    }
    // The grid's top padding is 6dp plus the caller's inset, so 10dp gives 16dp. Each chave must
    // be unique, because lazy grids reject duplicate keys.
    LazyVerticalGrid(
        GridCells.Fixed(1),
        contentPadding = PaddingValues(start = 18.dp, top = 6.dp + topPadding, end = 18.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) { items(list.size, key = { list[it].chave }) { CatalogoListaContinuarItem(list, onClick, onLongClick)(this, it) } }
}
