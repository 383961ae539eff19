/*
 * Draws the "Episódios" header block as one item of a lazy list, with a horizontal row of season
 * pills when there is more than one season. The selected season lives in temporadaState, which the
 * caller shares. A tap writes that season's number into it, and each pill reads it to decide
 * whether it looks selected.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

class TemporadasItem(
    private val temporadas: List<Int>,
    private val temporadaState: MutableIntState
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    Spacer(Modifier.height(22.dp))
                    CabecalhoDeFaixa(
                        "Episódios", EstiloDaFaixa.CONTINUAR,
                        Modifier.padding(horizontal = MARGEM_FICHA)
                    )
                    // Season picker is only shown when there is more than one season
                    if (temporadas.size > 1) {
                        Spacer(Modifier.height(10.dp))
                        // Remembered so the row keeps its scroll position across recompositions;
                        // esmaecerPontas also reads it to fade the edges.
                        val faixaTemp = rememberLazyListState()
                        LazyRow(
                            modifier = Modifier.esmaecerPontas(faixaTemp),
                            state = faixaTemp,
                            contentPadding = PaddingValues(horizontal = MARGEM_FICHA),
                            horizontalArrangement = Arrangement.spacedBy(8.dp)
                        ) {
                            // Season numbers serve as keys, so a duplicate in temporadas would
                            // break the unique-key rule that LazyRow enforces.
                            items(count = temporadas.size, key = { temporadas[it] }) { i ->
                                val t = temporadas[i]
                                // For example, with seasons [1, 2, 3] and intValue 2, only
                                // "Temporada 2" is selected, and tapping 3 sets intValue to 3.
                                Pilula("Temporada $t", selecionada = t == temporadaState.intValue,
                                    aoTocar = { temporadaState.intValue = t })
                            }
                        }
                    }
                    Spacer(Modifier.height(6.dp))
                }
    }
}
