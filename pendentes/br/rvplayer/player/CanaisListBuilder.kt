/*
 * Builds the category rows of a TV player's lazy list as an extension on LazyListScope. Each
 * clickable row writes its id into the shared escolhida state and increments pedidos, so even a
 * repeat click on the already chosen category changes a value the caller can observe. The same
 * escolhida value decides each row's selected look and is passed with categoriaEscolhida to
 * seEscolhida.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

// Linhas de categorias do player: "Todos", "Favoritos", os grupos e, se houver, a seção "Outros".
// Cada clique escolhe a categoria e conta mais um pedido.
private fun LazyListScope.canaisNoPlayerTvLambda(
    grupos: List<Categoria>,
    intitulados: List<Categoria>,
    escolhida: MutableState<String>,
    pedidos: MutableIntState,
    categoriaEscolhida: FocusRequester,
    favoritos: Set<String>,
) {
    item(key = "@todos") {
        LinhaTv(
            onClick = { escolhida.value = "@todos"; pedidos.intValue++ },
            selecionada = escolhida.value == "@todos",
            modifier = Modifier.seEscolhida(categoriaEscolhida, escolhida, "@todos"),
        ) { TituloSecao("Todos") }
    }
    item(key = "@favoritos") {
        LinhaTv(
            onClick = { escolhida.value = "@favoritos"; pedidos.intValue++ },
            selecionada = escolhida.value == "@favoritos",
            modifier = Modifier.seEscolhida(categoriaEscolhida, escolhida, "@favoritos"),
        ) { TituloSecao("Favoritos") }
    }
    // Ids must be unique across grupos and intitulados, because both feed the same lazy list and
    // Compose rejects duplicate keys.
    items(grupos, key = { it.id }) { c ->
        LinhaTv(
            onClick = { escolhida.value = c.id; pedidos.intValue++ },
            selecionada = escolhida.value == c.id,
            modifier = Modifier.seEscolhida(categoriaEscolhida, escolhida, c.id),
        ) { focado ->
            Text(
                c.nome,
                Modifier.weight(1f),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = Tipo.corpo.copy(color = LocalContentColorTv(focado), fontSize = 15.sp),
            )
        }
    }
    // Seção separada, no fim, para as categorias da segunda lista.
    if (intitulados.isNotEmpty()) {
        // The header gets no state, so it never changes escolhida or pedidos.
        item(key = "@outros-titulo") { TituloOutrosTv() }
        // Selection compares by id, so a row here is highlighted whenever escolhida holds its id.
        items(intitulados, key = { it.id }) { v ->
            LinhaTv(
                onClick = { escolhida.value = v.id; pedidos.intValue++ },
                selecionada = escolhida.value == v.id,
                modifier = Modifier.seEscolhida(categoriaEscolhida, escolhida, v.id),
            ) { focado ->
                Text(
                    v.nome,
                    Modifier.weight(1f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = Tipo.corpo.copy(color = LocalContentColorTv(focado), fontSize = 15.sp),
                )
            }
        }
    }
}
