/*
 * Renders a titled, subtitled Home strip of resume cards as a horizontally scrolling row, built
 * from the history list given at construction. Tapping a card or opening its menu passes that item
 * to one of the two callbacks. The class keeps no state of its own beyond the remembered scroll
 * state.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Faixa “Cabe em 40 minutos” — coluna Home. */
internal class CabeEmQuarentaColuna(
    private val cabeEmQuarenta: List<ItemHistorico>,
    private val aoRetomar: (ItemHistorico) -> Unit,
    private val aoMenuContinuar: (ItemHistorico) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Coluna(
            "Cabe em 40 minutos",
            EstiloDaFaixa.QUARENTA,
            subtitulo = "Termine algo que você já começou",
        ) {
            // The remembered list state is handed to both the row and esmaecerPontas, so both work
            // from the same scroll position.
            val state = rememberLazyListState()
            LazyRow(
                modifier = Modifier.focoRestauravel().faixaTv().esmaecerPontas(state),
                state = state,
                contentPadding = PaddingValues(horizontal = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // Items are keyed by chave, so each must be unique, because Compose lazy lists
                // reject duplicate keys.
                items(cabeEmQuarenta, key = { it.chave }) { item ->
                    CartaoContinuar(
                        item,
                        modifier = Modifier.width(196.dp),
                        aoTocar = { aoRetomar(item) },
                        aoMenu = { aoMenuContinuar(item) },
                    )
                }
            }
        }
    }
}
