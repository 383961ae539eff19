/*
 * Renders one category row for a given lazy list index, sharing the escolhida state and pedidos
 * counter with that row's click action. The row's modifier and active flag both come from
 * comparing the chosen id with the category id.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester

// Draws one category row of the lazy list, highlighted when it is the chosen one.
class CanaisNoPlayerTvItemContent(
    private val items: List<Categoria>,
    private val escolhida: MutableState<Any?>,
    private val pedidos: MutableIntState,
    private val categoriaEscolhida: FocusRequester,
) : @Composable LazyItemScope.(Int) -> Unit by { i ->
    val categoria = items[i]
    /**
     * Keyed on categoria, so the click action is rebuilt only when a different category lands at
     * this index.
     */
    val clique = remember(categoria) { CategoriaClickAction(categoria, escolhida, pedidos) }
    /**
     * Active holds when escolhidaId(escolhida) equals categoria.id.
     */
    LinhaTv(
        clique = clique,
        modifier =
            seEscolhida(
                Modifier,
                categoriaEscolhida,
                escolhida,
                categoria.id,
            ),
        ativo = escolhidaId(escolhida) == categoria.id,
        conteudo = CategoriaLinhaContent(categoria),
    )
}
