package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp

/**
 * Fileira "Continuar assistindo" do Início na TV.
 */
internal class InicioTvContinuar(
    private val continuar: List<ItemHistorico>,
    private val catalogo: EstadoCatalogo,
    private val acoes: AcoesTv,
    private val naVitrine: MutableState<Boolean>,
    private val focado: MutableState<DestaqueTv?>,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        val faixa = EstiloDaFaixa.CONTINUAR
        FileiraTv("Continuar assistindo", estilo = faixa) {
            // Keys must be unique within the row, because the lazy list throws on a repeated key.
            // Stable keys keep focus and item state attached to the same entry when the list
            // changes.
            items(continuar, key = { it.chave }) { historico ->
                val destino = catalogo.porChave[historico.chaveDoCatalogo()]
                ContinuarTv(
                    item = historico,
                    larguraCapa = 210.dp,
                    onRetomar = { acoes.retomar(historico) },
                    onMenu = { acoes.menuContinuar(historico) },
                    // Sem cartão no catálogo o foco não muda o destaque.
                    onFoco = {
                        destino?.let { cartao ->
                            focar(naVitrine, focado, cartao, legendaDoContinuar(historico), historico.progresso)
                        }
                    },
                )
            }
        }
    }
}
