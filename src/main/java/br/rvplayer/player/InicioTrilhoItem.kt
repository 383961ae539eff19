/*
 * Keeps a rail's items, title, width and session; invoking it with an index from a lazy list
 * builds that card's cover and passes its click to aoTocar.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.Dp

// Renders one cover of the rail, marking watched movies and favourites from the session.
internal class InicioTrilhoItem(
    private val items: List<Cartao>,
    private val titulo: String,
    private val largura: Dp,
    private val sessao: SessaoViewModel,
    private val aoTocar: (Cartao) -> Unit,
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        index: Int,
    ) {
        val item = items[index]
        // The end badge needs tipo "movie" plus a finished key; origem joins title and key, so
        // title "Top" with key "42" gives "Top:42".
        CapaDoTrilho(cartao = item, origem = titulo + ":" + item.chave, larguraTrilho = largura, seloFim = item.tipo == "movie" && sessao.concluidos.contains(item.chave), seloInicio = sessao.favoritos.contains(item.chave), aoClicar = { aoTocar(item) })
    }
}
