/*
 * Builds the category pills for a lazy list strip and the bottom sheet for picking a category.
 * Both use the same selection key: a category id, "@todas" or "@inicio". The strip reports a tap
 * at once through onSelecionar. The sheet only stores a tapped row as a pending choice in escolha.
 * confirmar applies that choice and then closes the sheet.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.text.Collator

internal fun LazyListScope.faixaDeCategoriasItems(
    categorias: List<Categoria>,
    selecionada: String,
    onSelecionar: (String) -> Unit,
    labelMais: String,
    onMais: () -> Unit,
) {
    item { FaixaCategoriaTodas(selecionada, onSelecionar) }
    item { FaixaCategoriaFixadas(selecionada, onSelecionar) }
    // Keys are built from category ids, so ids must be unique within the list, because a lazy list
    // rejects duplicate keys.
    items(categorias.size, key = { "fixa:" + categorias[it].id }) {
        FaixaCategoria(categorias[it], selecionada, onSelecionar)
    }
    item { FaixaCategoriaMais(labelMais, onMais) }
}

@Composable
internal fun FolhaDeCategorias(
    categorias: List<Categoria>,
    quantidadePorCategoria: Map<String, Int>,
    totalDeTitulos: Int,
    selecionada: String,
    onEscolher: (String) -> Unit,
    onFechar: () -> Unit,
) {
    // Pinned categories keep their order; the rest follow sorted by name.
    val ordenadas =
        remember(categorias) {
            // The collator uses the default locale, so names compare by that language's rules
            // instead of by raw character codes.
            val collator = Collator.getInstance()
            // The sortedWith call binds only to the unpinned half, so the pinned categories stay
            // in their input order.
            categorias.filter { it.fixada } + categorias.filter { !it.fixada }
                .sortedWith(Comparator { a, b -> collator.compare(a.nome, b.nome) })
        }
    // Null means no row has been tapped yet. The value survives recomposition, and tapping another
    // row overwrites it.
    val escolha = remember { mutableStateOf<String?>(null) }
    // If nothing was picked, this only closes the sheet. The remember is keyed on both callbacks,
    // so newer callbacks replace the old lambda.
    val confirmar =
        remember(onEscolher, onFechar) {
            {
                escolha.value?.let { onEscolher(it) }
                onFechar()
            }
        }
    Folha(confirmar, 0.85f, 0.dp, escolha.value != null) {
        Text("Categorias", Modifier.padding(horizontal = 18.dp, vertical = 4.dp), style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(8.dp))
        // weight with fill = false lets the list shrink to its content but never grow past the
        // remaining height.
        LazyColumn(Modifier.weight(1f, fill = false)) {
            item(key = "@todas") { FolhaTodas(totalDeTitulos, selecionada, escolha) }
            itemsIndexed(ordenadas, key = { _, c -> c.id }) { i, c ->
                FolhaItem(i, c, ordenadas, quantidadePorCategoria, selecionada, escolha)
            }
        }
    }
}

@Composable
fun SeparadorDeLista(
    padding: Dp = 22.dp,
) {
    // The separator is a 1dp line, inset by the given padding on both sides.
    Box(
      Modifier
        .fillMaxWidth()
        .padding(horizontal = padding)
        .height(1.dp)
        .background(Cores.linha),
    )
}

// As pílulas da faixa de categorias: "Todos" (@todas), "Início" (@inicio), cada categoria fixada e a
// do fim, que mostra a categoria escolhida (ou "Categoria") e abre a folha de categorias.
@Composable
private fun FaixaCategoriaTodas(selecionada: String, onSelecionar: (String) -> Unit) =
    Pilula("Todos", selecionada == "@todas") { onSelecionar("@todas") }

@Composable
private fun FaixaCategoriaFixadas(selecionada: String, onSelecionar: (String) -> Unit) =
    Pilula("Início", selecionada == "@inicio") { onSelecionar("@inicio") }

@Composable
private fun FaixaCategoria(categoria: Categoria, selecionada: String, onSelecionar: (String) -> Unit) =
    Pilula(categoria.nome, selecionada == categoria.id) { onSelecionar(categoria.id) }

@Composable
private fun FaixaCategoriaMais(labelMais: String, onMais: () -> Unit) =
    Pilula(labelMais.ifEmpty { "Categoria" }, labelMais.isNotEmpty()) { onMais() }

// A linha "Todas" da folha de categorias, com o total de títulos.
@Composable
private fun FolhaTodas(totalDeTitulos: Int, selecionada: String, escolha: MutableState<String?>) {
    // A tap only records the pending choice. onEscolher sees it when confirmar runs.
    LinhaDeCategoria("Todas", totalDeTitulos, selecionada == "@todas") { escolha.value = "@todas" }
    SeparadorDeLista()
}

// Uma categoria da folha; um fio separa as fixadas das demais.
@Composable
private fun FolhaItem(
    indice: Int,
    categoria: Categoria,
    ordenadas: List<Categoria>,
    quantidadePorCategoria: Map<String, Int>,
    selecionada: String,
    escolha: MutableState<String?>,
) {
    // A category missing from the count map shows 0.
    LinhaDeCategoria(
        categoria.nome, quantidadePorCategoria[categoria.id] ?: 0, selecionada == categoria.id, categoria.bloqueada,
    ) { escolha.value = categoria.id }
    // This draws a line only after the last pinned item. For [A pinned, B pinned, C], index 1 (B)
    // sees C as unpinned and draws it. A pinned item at the end gets null from getOrNull, which is
    // not false, so it draws none.
    if (categoria.fixada && ordenadas.getOrNull(indice + 1)?.fixada == false) SeparadorDeLista()
}
