/*
 * Picks the titles and categories for the current tab, keeps the query, the chosen category and
 * the sheet flags per tab, and runs the search off the main thread whenever the query or the
 * titles change. A single ordered choice then shows one body: the channel panel for live, a
 * loading placeholder, the search results, the tab's home or a category grid. A top layer is drawn
 * over that body. Its measured height lands in alturaDaBusca and returns as the body's top
 * padding, so content starts below it. GradeDoCatalogo shows a card list as an adaptive grid, or a
 * centred message when the list is empty.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Uma aba de catálogo (Filmes, Séries ou Ao vivo): a barra de busca com as sugestões e a faixa de
 * categorias no topo; embaixo, o início do tipo, a grade de uma categoria (ou de todas), os achados
 * da busca ou, ao vivo, o painel de canais. Filme e série abrem a ficha; canal toca.
 */
@Composable
fun TelaConteudo(
    aba: Aba,
    conta: Conta,
    catalogo: EstadoCatalogo,
    sessao: SessaoViewModel,
    naSala: Boolean,
    margemInferior: Dp,
    aoAbrirFilme: (Filme) -> Unit,
    aoAbrirSerie: (Serie) -> Unit,
    aoRetomar: (ItemHistorico) -> Unit,
    aoMenuContinuar: (ItemHistorico) -> Unit,
    aoAbrirCartao: (Cartao) -> Unit,
    aoAbrirEpg: (Cartao) -> Unit,
    epg: CacheDeEpg,
    aoEntrarEmSala: () -> Unit,
    aoFolhaAberta: (Boolean) -> Unit,
) {
    // Any tab other than SERIES and AO_VIVO falls back to movies, here and for the categories
    // below.
    val titulos = when (aba) {
        Aba.SERIES -> catalogo.series
        Aba.AO_VIVO -> catalogo.canais
        else -> catalogo.filmes
    }
    val categorias = when (aba) {
        Aba.SERIES -> catalogo.categoriasSeries
        Aba.AO_VIVO -> catalogo.categoriasAoVivo
        else -> catalogo.categoriasFilmes
    }
    // Keyed by aba, so switching tab starts with an empty query and no category. Both survive
    // recreation, while the plain remember states below only reset on a tab change.
    val busca = rememberSaveable(aba) { mutableStateOf("") }
    // null = o início do tipo; "@todas" = a grade inteira; senão, o id da categoria.
    val categoria = rememberSaveable(aba) { mutableStateOf<String?>(null) }
    val escolhendoCategoria = remember(aba) { mutableStateOf(false) }
    val dispensouSugestoes = remember(aba) { mutableStateOf(false) }
    val sugestoes = remember(aba) { mutableStateOf<List<String>>(emptyList()) }
    // Not keyed by aba, so the last measured top height carries into the next tab until the top
    // layer measures again.
    val alturaDaBusca = remember { mutableIntStateOf(0) }
    val achados = remember(aba) { mutableStateOf<ResultadoDaBusca?>(null) }
    // A busca roda fora da thread principal; sem termos, nada é achado.
    LaunchedEffect(busca.value, titulos) {
        // When busca.value or titulos changes, the running search is cancelled, so an older query
        // never overwrites the results of a newer one.
        val termos = termosDaBusca(busca.value)
        val resultado = if (termos.isEmpty()) null else withContext(Dispatchers.Default) { buscarTitulos(catalogo, termos) }
        achados.value = resultado
        sugestoes.value = resultado?.sugestoes.orEmpty()
    }
    // Reports the sheet state upward on first composition and on every flip, including the reset
    // to false when the tab changes.
    LaunchedEffect(escolhendoCategoria.value) { aoFolhaAberta(escolhendoCategoria.value) }
    // Only tipo "movie" and "series" are rebuilt to open their detail screens. Every other tipo,
    // live channels included, goes to aoAbrirCartao.
    val abrir: (Cartao) -> Unit = { c ->
        when (c.tipo) {
            "movie" -> aoAbrirFilme(Filme(c.id, c.nome, c.capa, c.ext, c.categoriaId))
            "series" -> aoAbrirSerie(Serie(c.id, c.nome, c.capa, null, c.categoriaId))
            else -> aoAbrirCartao(c)
        }
    }
    // A category id not found in categorias yields an empty name.
    val nomeDaCategoria = categorias.firstOrNull { it.id == categoria.value }?.nome.orEmpty()
    // Converts the measured pixels to dp; for example, 240 px at density 2 gives 120 dp.
    val topo = with(LocalDensity.current) { alturaDaBusca.intValue.toDp() }
    // Editing the text re-enables suggestions, while picking one or submitting the search
    // dismisses them.
    val mostrarSugestoes = busca.value.isNotBlank() && !dispensouSugestoes.value && sugestoes.value.isNotEmpty()

    Box(Modifier.fillMaxSize().background(Cores.fundo)) {
        val achadosDoTipo = achados.value?.let { r ->
            when (aba) {
                Aba.SERIES -> r.series
                Aba.AO_VIVO -> r.canais
                else -> r.filmes
            }
        }
        when {
            // The order matters: the live tab ignores loading, results and category entirely. The
            // loading screen appears only while loading with no titles yet.
            aba == Aba.AO_VIVO -> Box(Modifier.padding(top = topo)) {
                // Receives the raw query text rather than achados.
                PainelDeCanais(
                    catalogo.canais, catalogo.categoriasAoVivo, busca.value, sessao.favoritos, conta, epg, margemInferior,
                    aoAbrirCanal = aoAbrirCartao, aoSegurarCanal = aoAbrirEpg,
                )
            }
            catalogo.carregando && titulos.isEmpty() -> CarregandoCatalogo()
            // Results take precedence over the category, so the chosen category is still there
            // once the results go away.
            achadosDoTipo != null -> GradeDoCatalogo(
                achadosDoTipo, sessao, conta, epg, topo, margemInferior, abrir, "Nada com \"${busca.value.trim()}\".",
            )
            categoria.value == null -> InicioDoTipo(
                aba, sessao, catalogo, titulos, categorias, margemInferior, topo,
                aoAbrirCartao = abrir,
                aoRetomar = aoRetomar,
                aoMenuContinuar = aoMenuContinuar,
                aoVerCategoria = { categoria.value = it },
                aoVerTodos = { categoria.value = "@todas" },
            )
            else -> {
                // Cached per titulos and category; "@todas" skips filtering.
                val daCategoria = remember(titulos, categoria.value) {
                    if (categoria.value == "@todas") titulos else titulos.filter { it.categoriaId == categoria.value }
                }
                GradeDoCatalogo(daCategoria, sessao, conta, epg, topo, margemInferior, abrir, "Nada aqui.")
            }
        }
        // Composed after the body inside the Box, so it draws on top. The gradient is used only on
        // the tab's home without results.
        CatalogoTopoContent(
            topoEmDegrade = categoria.value == null && achadosDoTipo == null,
            mostrarSugestoes = mostrarSugestoes,
            escolherSugestao = { busca.value = it; dispensouSugestoes.value = true },
            aba = aba,
            nomeDaCategoria = nomeDaCategoria,
            fixadas = categorias.filter { it.fixada },
            categoria = categoria,
            escolhendoCategoria = escolhendoCategoria,
            alturaDaBusca = alturaDaBusca,
            catalogo = catalogo,
            naSala = naSala,
            busca = busca,
            dispensouSugestoes = dispensouSugestoes,
            aoEntrarEmSala = aoEntrarEmSala,
            podeOuvir = OuvinteDeVoz.podeOuvir(LocalContext.current),
            sugestoes = sugestoes,
        )()
    }
    // The category sheet is composed outside the Box.
    if (escolhendoCategoria.value) {
        // Counts titles per category id, and titles without one count under an empty string. For
        // example, three titles in "7" and one with null give {"7"=3, ""=1}.
        val quantidade = remember(titulos) { titulos.groupingBy { it.categoriaId.orEmpty() }.eachCount() }
        // The sheet names home "@inicio", and choosing it stores null again.
        FolhaDeCategorias(
            categorias, quantidade, titulos.size, categoria.value ?: "@inicio",
            onEscolher = { categoria.value = it.takeUnless { id -> id == "@inicio" } },
            onFechar = { escolhendoCategoria.value = false },
        )
    }
}

/**
 * O topo do catálogo: a barra de busca (com a marca e o botão da sala), as sugestões da busca e,
 * fora da busca, a faixa de categorias. A altura medida afasta o conteúdo de baixo.
 */
@Composable
internal fun TopoConteudo(
    topoEmDegrade: Boolean,
    mostrarSugestoes: Boolean,
    escolherSugestao: (String) -> Unit,
    aba: Aba,
    nomeDaCategoria: String,
    fixadas: List<Categoria>,
    categoria: MutableState<String?>,
    escolhendoCategoria: MutableState<Boolean>,
    alturaDaBusca: MutableIntState,
    catalogo: EstadoCatalogo,
    naSala: Boolean,
    busca: MutableState<String>,
    dispensouSugestoes: MutableState<Boolean>,
    aoEntrarEmSala: () -> Unit,
    podeOuvir: Boolean,
    sugestoes: MutableState<List<String>>,
) {
    val contexto = LocalContext.current
    val fundo = Cores.fundo
    // The full Column height, including the suggestions and the category strip, is written out, so
    // the body's top padding follows them. The gradient receives half that height.
    Column(
        Modifier
            .fillMaxWidth()
            .drawBehind { if (topoEmDegrade) degradeDoTopo(fundo, size.height / 2) else drawRect(fundo) }
            .onSizeChanged { alturaDaBusca.intValue = it.height },
    ) {
        // Clearing via onFechar empties the query. A spoken null result leaves the query
        // unchanged, and with no voice support the cancel action is absent.
        BarraDeBusca(
            busca.value, catalogo, naSala,
            onTextoAlterado = { busca.value = it; dispensouSugestoes.value = false },
            onPesquisar = { dispensouSugestoes.value = true },
            onFechar = { busca.value = "" },
            onAcao = aoEntrarEmSala,
            onCancelar = if (podeOuvir) {
                { OuvinteDeVoz.ouvir(contexto) { falado -> falado?.let { busca.value = it } } }
            } else null,
        )
        SugestoesDaBusca(mostrarSugestoes, sugestoes.value, escolherSugestao)
        // Ao vivo, as categorias ficam no painel de canais.
        if (aba != Aba.AO_VIVO && busca.value.isBlank()) {
            LazyRow(
                contentPadding = PaddingValues(horizontal = 18.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // The trailing lambda opens the full category sheet, and picking "@inicio" maps
                // back to null.
                faixaDeCategoriasItems(
                    fixadas, categoria.value ?: "@inicio",
                    { escolhida -> categoria.value = escolhida.takeUnless { it == "@inicio" } },
                    nomeDaCategoria,
                ) { escolhendoCategoria.value = true }
            }
        }
    }
}

/** A grade de capas de uma categoria, de todas ou dos achados da busca. */
@Composable
private fun GradeDoCatalogo(
    itens: List<Cartao>,
    sessao: SessaoViewModel,
    conta: Conta,
    epg: CacheDeEpg,
    margemSuperior: Dp,
    margemInferior: Dp,
    aoAbrir: (Cartao) -> Unit,
    vazio: String,
) {
    // Empty list: only the centred message, padded below the top layer, and no grid.
    if (itens.isEmpty()) {
        Box(Modifier.fillMaxSize().padding(top = margemSuperior).padding(30.dp), contentAlignment = Alignment.Center) {
            Text(vazio, style = Tipo.miudo, textAlign = TextAlign.Center)
        }
        return
    }
    // O histórico de cada título do catálogo (a série, pelo episódio mais recente).
    val porTitulo = remember(sessao.historicoCompleto) {
        // first() keeps the earliest entry for each key in historicoCompleto's order.
        sessao.historicoCompleto.groupBy { chaveDoCatalogo(it) }.mapValues { it.value.first() }
    }
    // Each column is at least 128 or 104 dp wide, and the grid fits as many as it can. The top
    // padding is the top layer's height plus 6 dp.
    LazyVerticalGrid(
        columns = GridCells.Adaptive(if (sessao.grandeNaGrade) 128.dp else 104.dp),
        modifier = Modifier.focoRestauravel().faixaTv(),
        contentPadding = PaddingValues(start = 18.dp, end = 18.dp, top = margemSuperior + 6.dp, bottom = margemInferior),
        verticalArrangement = Arrangement.spacedBy(14.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Keys come from chave, which must be unique within itens.
        items(itens.size, key = { itens[it].chave }) {
            // A card counts as live only when its tipo is "live". The returned lambda is invoked
            // with the item scope and the index.
            GradeDeCapasItemLambda(
                itens, porTitulo, itens[it].tipo == "live", aoAbrir, { c -> sessao.alternarFavorito(c.chave) }, aoAbrir,
                epg, conta, sessao.historicoCarregado, sessao.concluidos, sessao.favoritos,
            )(this, it)
        }
    }
}
