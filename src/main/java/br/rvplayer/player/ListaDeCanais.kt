/*
 * Builds a Compose channel list. agruparCanais flattens the channels into rows, with a title row
 * before each category's channels and a final "Outros canais" group for channels whose category is
 * null or unknown. Whenever the current id or the rows change, the list scrolls so that the
 * current channel sits about two rows below the top.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Lista de canais agrupados por categoria.
 */
@Composable
fun ListaDeCanais(
    canais: List<Cartao>,
    categorias: List<Categoria>,
    atual: String?,
    conta: Conta?,
    cache: CacheDeEpg,
    aoEscolher: (Cartao) -> Unit,
) {
    // Grouping reruns only when either input list changes, not on every recomposition.
    val linhas = remember(canais, categorias) { agruparCanais(canais, categorias) }
    val listState = rememberLazyListState()

    // Ao trocar de canal, rola para manter o atual visível.
    LaunchedEffect(atual, linhas) {
        val i = linhas.indexOfFirst { it is LinhaDeCanal.Canal && it.cartao.id == atual }
        // A current channel at index 5 scrolls to index 3, leaving two rows above it, and index 1
        // clamps to 0. A null or absent id gives -1, so no scroll happens.
        if (i >= 0) listState.scrollToItem((i - 2).coerceAtLeast(0))
    }

    Column {
        Text(
            "Canais",
            style = Tipo.corpo.copy(
                color = Color.White,
                fontSize = 15.sp.tamanhoTv(18.sp),
                fontWeight = FontWeight.SemiBold,
            ),
        )
        Spacer(Modifier.height(10.dp))
        LazyColumn(state = listState) {
            // LazyColumn needs each chave to be unique across all rows.
            items(linhas.size, key = { linhas[it].chave }) { i ->
                ListaDeCanaisItemContent(linhas, atual, cache, conta, aoEscolher)(this, i)
            }
        }
    }
}

/** Insere um cabeçalho de categoria antes do primeiro canal de cada grupo. */
fun agruparCanais(canais: List<Cartao>, categorias: List<Categoria>): List<LinhaDeCanal> {
    if (canais.isEmpty()) return emptyList()
    // The LinkedHashMap keeps channel order within each group, but groups are emitted in the order
    // of categorias.
    val porCategoria = LinkedHashMap<String?, MutableList<Cartao>>()
    canais.forEach { porCategoria.getOrPut(it.categoriaId) { mutableListOf() }.add(it) }
    val resultado = mutableListOf<LinhaDeCanal>()
    categorias.forEach { categoria ->
        val doGrupo = porCategoria[categoria.id] ?: return@forEach
        resultado += LinhaDeCanal.Titulo(categoria.nome)
        doGrupo.forEach { resultado += LinhaDeCanal.Canal(it) }
    }
    // Canais sem categoria conhecida ficam por último.
    val conhecidos = categorias.map { it.id }.toSet()
    val semCategoria = canais.filter { it.categoriaId == null || it.categoriaId !in conhecidos }
    if (semCategoria.isNotEmpty()) {
        resultado += LinhaDeCanal.Titulo("Outros canais")
        semCategoria.forEach { resultado += LinhaDeCanal.Canal(it) }
    }
    return resultado
}
