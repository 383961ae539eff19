/*
 * Draws a horizontal strip of 196dp resume cards, one per entry of faixas.continuar. A single
 * scroll state drives both the edge-fading modifier and the row. The item lambda and each card's
 * tap and menu handlers are remembered against their inputs, so they are reused while those inputs
 * stay equal.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Faixa "Continue assistindo" do Início de um tipo: cartões de largura
 *  fixa, cada um com chave estável, e pontas esmaecidas na rolagem. */
internal class InicioDoTipoTrilhas(
    private val faixas: FaixasDoTipo,
    private val aoRetomar: (ItemHistorico) -> Unit,
    private val aoAbrirMenuDoContinuar: (ItemHistorico) -> Unit,
) {
    @Composable
    operator fun invoke() {
        val lista = rememberLazyListState()
        // Spacing example: three cards take 3×196 + 2×10 = 608dp, plus 18dp of padding on each
        // side, for 644dp of scrollable content. An empty list yields an empty row.
        LazyRow(
            modifier = Modifier.faixaTv().esmaecerPontas(lista),
            state = lista,
            contentPadding = PaddingValues(horizontal = 18.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            content = remember<LazyListScope.() -> Unit>(faixas, aoRetomar, aoAbrirMenuDoContinuar) {
                {
                    // This is read when the remembered lambda runs, not when it is created.
                    val continuar = faixas.continuar
                    // Keys must be unique within the row, because Compose rejects duplicate item
                    // keys.
                    items(
                        continuar,
                        key = { it.chave },
                    ) { item ->
                        CartaoContinuar(
                            item = item,
                            modifier = Modifier.width(196.dp),
                            aoTocar = remember(aoRetomar, item) { { aoRetomar(item) } },
                            aoMenu = remember(aoAbrirMenuDoContinuar, item) {
                                { aoAbrirMenuDoContinuar(item) }
                            },
                        )
                    }
                }
            },
        )
    }
}
