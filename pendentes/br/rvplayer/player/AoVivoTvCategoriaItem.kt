/*
 * Draws one category row. Opening it runs AoVivoTvEscolherCategoria with the shared chosen id and
 * request counter. The row shows as open, and as the area's entry, only while its id equals
 * escolhida.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

@Composable
private fun LazyItemScope.AoVivoTvCategoriaItem(index: Int, categorias: List<Categoria>, escolhida: MutableState<String>, pedidosDeCanais: MutableIntState, categoriaEscolhida: FocusRequester) {
    val categoria = categorias[index]
    // Only escolhida and categoria are keys, so a different pedidosDeCanais state keeps the old
    // action.
    val aoAbrirCategoria = remember(escolhida, categoria) {
        AoVivoTvEscolherCategoria(categoria, escolhida, pedidosDeCanais)
    }
    LinhaTv(
        aoAbrir = aoAbrirCategoria,
        modifier = Modifier.memoriaDeFocoTv(chave = "vivo:cat:${categoria.id}").entradaDaAreaTv(escolhida.value == categoria.id).seEscolhida(categoriaEscolhida, escolhida, categoria.id),
        aberto = escolhida.value == categoria.id
    ) {
        AoVivoTvConteudoCategoria(categoria)
    }
}
