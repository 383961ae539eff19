package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

/** O destaque do topo da lista do Início de um tipo; fica animado enquanto
 *  o primeiro item da lista está visível. */
internal class InicioDoTipoDestaqueItem(
    private val destaque: Destaque,
    private val sessao: SessaoViewModel,
    private val lista: LazyListState,
    private val aoAbrirCartao: (Cartao) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // derivedStateOf changes only when being at the top flips, so scrolling within other items
        // does not recompose the highlight.
        val noTopo by remember { derivedStateOf { lista.firstVisibleItemIndex == 0 } }
        val contaEstado = sessao.conta
        // Toque no destaque: anota a origem e abre a ficha.
        val aoAbrir = remember(aoAbrirCartao) {
            { cartao: Cartao ->
                OrigemDaFicha.anotar("destaque:${cartao.chave}", cartao.chave)
                // The origin is noted before the callback runs, so it is already recorded when the
                // card opens.
                aoAbrirCartao(cartao)
            }
        }
        DestaqueDoTopo(
            destaque = destaque,
            conta = contaEstado,
            sangrar = false,
            ativo = noTopo,
            aoVerMais = aoAbrir,
        )
    }
}
