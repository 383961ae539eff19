package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Fileira "Continuar assistindo" do catálogo de TV. */
private class CatalogoTvContinuar(
    private val faixas: FaixasDoTipo,
    private val acoes: AcoesTv,
    private val catalogo: EstadoCatalogo,
    private val naVitrine: MutableState<Boolean>,
    private val comVitrine: Boolean,
    private val focado: MutableState<Cartao?>
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        FileiraTv(
            titulo = "Continuar assistindo",
            estilo = EstiloDaFaixa.CONTINUAR
        ) { fileira ->
            val continuar = faixas.continuar
            // Keys come from chave, so every entry needs a distinct chave; Compose rejects
            // duplicate keys within one lazy list.
            fileira.items(continuar.size, key = { continuar[it].chave }) { i ->
                val historico = continuar[i]
                // Focus moves the catalog card only when porChave has the entry's chaveDoCatalogo;
                // otherwise nothing happens. first() runs only inside an item, so an empty list
                // never reaches it.
                ContinuarTv(
                    item = historico,
                    largura = 210.dp,
                    onRetomar = { acoes.retomar(historico) },
                    onMenu = { acoes.menuContinuar(historico) },
                    onFoco = {
                        catalogo.porChave[historico.chaveDoCatalogo()]?.let { cartao ->
                            focarCartao(naVitrine, focado, cartao)
                        }
                    },
                    modifier = entradaDaAreaTv(
                        modifier = Modifier,
                        // Sem vitrine, o primeiro item da fileira recebe a entrada da área
                        entradaInicial = !comVitrine && historico == faixas.continuar.first()
                    )
                )
            }
        }
    }
}
