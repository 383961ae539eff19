/*
 * Shows the Home strip of resume cards, without a subtitle, as a horizontally scrolling row built
 * from the history list given at construction. Its layout and callbacks match the forty-minute
 * strip; only the list, title and strip style differ.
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

/** Faixa “Continuar assistindo” — coluna Home. */
internal class ContinuarColuna(
    private val continuar: List<ItemHistorico>,
    private val aoRetomar: (ItemHistorico) -> Unit,
    private val aoMenuContinuar: (ItemHistorico) -> Unit,
) {
    @Composable
    operator fun invoke() {
        Coluna("Continuar assistindo", EstiloDaFaixa.CONTINUAR) {
            // The same list state feeds the row and esmaecerPontas, so both read one scroll
            // position.
            val state = rememberLazyListState()
            LazyRow(
                modifier = Modifier
                    .focoRestauravel()
                    .faixaTv()
                    .esmaecerPontas(state),
                state = state,
                contentPadding = PaddingValues(horizontal = 18.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // An empty list leaves the row with no cards; keys come from chave and must not
                // repeat.
                items(continuar, key = { it.chave }) { item ->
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
