/*
 * Builds the Movies/Series home tab. montarFaixasDoTipo turns the tab's titles, categories and
 * session history into a FaixasDoTipo bundle of rails, and InicioDoTipo renders that bundle as one
 * LazyColumn. The composable remembers the rails and a randomly drawn highlight, so neither is
 * rebuilt on every recomposition. It shows category rails in batches of eight as the list scrolls
 * near its end. Taps go back to the caller through the ao* callbacks.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.foundation.layout.padding
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Faixas da aba de um tipo, montadas a partir dos títulos e categorias recebidos. */
fun montarFaixasDoTipo(
    tipo: String,
    titulos: List<Cartao>,
    categorias: List<Categoria>,
    continuar: List<ItemHistorico>,
    historico: List<ItemHistorico>,
    porChave: Map<String, Cartao>,
    vistos: Set<String>,
): FaixasDoTipo {
    // Titles are grouped once by categoriaId, so each later rail or size lookup is a map read.
    val porCategoria = titulos.groupBy { it.categoriaId }
    // Each category rail holds at most 24 titles, newest first by adicionado, and carries the
    // category id and tipo. A category with no titles gets an empty list through orEmpty.
    fun catSel(c: Categoria) =
        Selecao(c.nome, porCategoria[c.id].orEmpty().sortedByDescending { it.adicionado }.take(24), c.id, tipo)
    // Pinned categories keep their incoming order and are dropped only when they have no titles.
    val fixadas = categorias
            .filter { it.fixada }
            .map(::catSel)
            .filter { it.itens.isNotEmpty() }
    // Unpinned categories need at least 6 titles and are ordered by title count, largest first.
    // For example, counts 5, 12 and 7 yield the rails with 12 and then 7.
    val maiores = categorias
            .filter { !it.fixada }
            .filter { (porCategoria[it.id]?.size ?: 0) >= 6 }
            .sortedByDescending { porCategoria[it.id]?.size ?: 0 }
            .map(::catSel)
    // Recents keep only titles whose adicionado is positive. Continue-watching and recommendation
    // history are narrowed to entries whose tipo equals this tab's tipo.
    return FaixasDoTipo(
        continuar = continuar.filter { it.tipo == tipo },
        recentes = titulos.filter { it.adicionado > 0L }.sortedByDescending { it.adicionado }.take(24),
        recomendadas = recomendacoes(
            historico.filter { it.tipo == tipo },
            porChave,
            titulos,
            vistos
        ),
        fixadas = fixadas,
        maiores = maiores,
    )
}

/**
 * A aba Filmes/Séries: destaque sorteado (fora da TV) + "Continuar" do tipo + recentes + recomendações +
 * categorias paginadas + "Ver todos".
 */
@Composable
fun InicioDoTipo(
    aba: Aba,
    sessao: SessaoViewModel,
    catalogo: EstadoCatalogo,
    titulos: List<Cartao>,
    categorias: List<Categoria>,
    margemInferior: Dp,
    margemSuperior: Dp = 0.dp,
    aoAbrirCartao: (Cartao) -> Unit,
    aoRetomar: (ItemHistorico) -> Unit,
    aoMenuContinuar: (ItemHistorico) -> Unit,
    aoVerCategoria: (String) -> Unit,
    aoVerTodos: () -> Unit,
) {
    // These strings must match ItemHistorico.tipo values, or the history filters keep nothing.
    val tipo = if (aba == Aba.SERIES) "series" else "movie"
    val historico = sessao.historico
    val historicoCompleto = sessao.historicoCompleto
    val preferencias = sessao.preferenciasDosPerfis
    // The rails are rebuilt only when one of the five listed keys changes.
    val faixas = remember(titulos, categorias, historico, historicoCompleto, preferencias) {
        montarFaixasDoTipo(
            tipo = tipo,
            titulos = titulos,
            categorias = categorias,
            continuar = sessao.continuarOrdenado,
            historico = sessao.historicoCompleto,
            porChave = catalogo.porChave,
            vistos = sessao.concluidos,
        )
            }
    val ehTv = LocalEhTv.current
    // Destaque só fora da TV, com sorteio próprio do tipo. Calculado uma vez (estável nas recomposições).
    val destaque = remember(titulos, categorias, ehTv) {
        // Series and movies add different offsets (2 and 1) to SementeDoDestaque.valor, so the two
        // tabs seed their draws differently. On TV the result is null and no highlight item is
        // emitted.
        if (ehTv) null else if (tipo == "series")
            sortearDestaque(
                filmes = emptyList(), categoriasFilmes = emptyList(), series = titulos,
                categoriasSeries = categorias, semente = 2L + SementeDoDestaque.valor,
                vistos = sessao.concluidos, anoAtual = anoAtual())
            else
            sortearDestaque(
                filmes = titulos, categoriasFilmes = categorias, series = emptyList(),
                categoriasSeries = emptyList(), semente = 1L + SementeDoDestaque.valor,
                vistos = sessao.concluidos, anoAtual = anoAtual())
    }
    val listaState = rememberLazyListState()
    // Paginação das categorias: começa mostrando algumas e carrega mais ao chegar perto do fim (fixadas vêm primeiro).
    val todasCategorias = faixas.fixadas + faixas.maiores
    // Because todasCategorias is the remember key, the visible count resets to 8 whenever the
    // category list changes.
    var quantasCategorias by remember(todasCategorias) { mutableIntStateOf(8) }
    LaunchedEffect(listaState, todasCategorias) {
        // snapshotFlow emits only when this boolean changes, so each switch to "near the end" adds
        // 8 more rails. For example, with 20 items the flag turns true once the last visible index
        // reaches 17.
        snapshotFlow {
            val info = listaState.layoutInfo
            val ultimo = info.visibleItemsInfo.lastOrNull()?.index ?: 0
            ultimo >= info.totalItemsCount - 3
        }.collect { perto ->
            if (perto && quantasCategorias < todasCategorias.size) quantasCategorias += 8
        }
    }
    LazyColumn(
        state = listaState,
        contentPadding = PaddingValues(top = 12.dp + margemSuperior, bottom = margemInferior),
        verticalArrangement = Arrangement.spacedBy(22.dp),
    ) {
        if (destaque != null) item(key = "destaque") {
            InicioDoTipoDestaqueItem(destaque, sessao, listaState, aoAbrirCartao)(this)
        }
        if (faixas.continuar.isNotEmpty()) item(key = "continuar") {
            Coluna("Continuar assistindo", EstiloDaFaixa.CONTINUAR) { InicioDoTipoTrilhas(faixas, aoRetomar, aoMenuContinuar)() }
        }
        if (faixas.recentes.isNotEmpty()) item(key = "recentes") {
            Trilho("Adicionados recentemente", faixas.recentes, sessao, aoAbrirCartao, EstiloDaFaixa.RECENTES)
        }
        // The "rec:" and "cat:" prefixes keep these keys apart from the fixed keys and from each
        // other.
        items(faixas.recomendadas, key = { "rec:${it.titulo}" }) { faixa ->
            Trilho(faixa.titulo, faixa.itens, sessao, aoAbrirCartao, EstiloDaFaixa.RECOMENDACAO)
        }
        // Only the first quantasCategorias rails are composed, with pinned rails ahead of the
        // larger ones.
        items(todasCategorias.take(quantasCategorias), key = { "cat:${it.categoriaId}" }) { categoria ->
            Trilho(categoria.titulo, categoria.itens, sessao, aoAbrirCartao, EstiloDaFaixa.COLECAO) {
                // The rail's action opens the category only when categoriaId is non-null.
                categoria.categoriaId?.let(aoVerCategoria)
            }
        }
        item(key = "todos") {
            BotaoVazado("Ver todos", aoVerTodos, modifier = Modifier.padding(horizontal = 18.dp))
        }
    }
}
