/*
 * Builds the home screen as one lazily scrolled column of horizontal rows, fed by the catalog
 * state and the session view model. Each derived list (items nearly finished, favorites, user
 * lists resolved against the catalog, recommendations, the featured pick) is memoized with
 * remember and recomputed only when its keys change. A snapshotFlow over the list layout grows the
 * number of shown collections in steps as the user nears the end. Outside TV, the top bar is drawn
 * over the content, and its background opacity comes from a lambda read during drawing, tied to
 * how far the featured item has scrolled.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Altura fixa da barra do topo da tela inicial.
private val ALTURA_DA_BARRA_DO_INICIO: Dp get() = 52.dp

/** Quantas coleções entram por vez; as próximas são carregadas conforme o
 *  usuário desce a lista. */
private const val COLECOES_POR_VEZ = 6

/**
 * Tela inicial: destaque (fora da TV), Continuar assistindo, Sua lista,
 * listas do usuário, Recentes, coleções (carregadas aos poucos) e
 * recomendações. Fora da TV a BarraDoInicio fica por cima do conteúdo.
 */
@Composable
fun TelaInicio(
    catalogo: EstadoCatalogo,
    sessao: SessaoViewModel,
    mostrarBarra: Boolean,
    espacoInferior: Dp,
    aoRetomar: (ItemHistorico) -> Unit,
    aoMenuContinuar: (ItemHistorico) -> Unit,
    aoAbrirCartao: (Cartao) -> Unit,
    aoEscolhaPorMim: () -> Unit,
    aoEntrarEmSala: () -> Unit,
    aoVerFavoritos: () -> Unit = {}
) {
    val continuarOrdenado = sessao.continuarOrdenado
    // Itens começados com entre 1 e 40 minutos restantes, os mais perto do fim
    // primeiro; no máximo 10.
    val quaseAcabando = remember(continuarOrdenado) {
        continuarOrdenado.filter {
            // Example: duration 6,000,000 ms and position 4,200,000 ms leave 1,800,000 ms, which
            // is inside the inclusive range, so the item is kept; an item at position 0 is dropped
            // however short it is.
            val restanteMs = it.duracaoMs - it.posMs
            it.posMs > 0L && restanteMs in 60_000L..2_400_000L
        }.sortedBy { it.duracaoMs - it.posMs }
            .take(10)
    }
    val favoritos = remember(sessao.favoritos, catalogo.porChave, sessao.preferenciasDosPerfis) {
        favoritosOrdenados(sessao, catalogo.porChave)
    }

    // Listas do usuário, só com os itens que existem no catálogo; listas vazias somem.
    val selecoes = remember(sessao.listas, catalogo.porChave, sessao.preferenciasDosPerfis) {
        sessao.listasOrdenadas.mapNotNull { par ->
            val itens = par.itens.mapNotNull { catalogo.porChave[it.chave] }
            // Keys missing from the catalog are dropped silently, and a list is shown only if at
            // least one of its keys resolves.
            if (itens.isEmpty()) null else Selecao(par.nome, itens)
        }
    }

    val recomendados = remember(
        sessao.historicoCompleto, catalogo.porChave,
        catalogo.filmes, catalogo.series
    ) {
        // Movies and series are merged into one candidate pool, and the finished items are passed
        // along with the history.
        recomendacoes(
            sessao.historicoCompleto,
            catalogo.porChave,
            catalogo.filmes + catalogo.series,
            sessao.concluidos
        )
    }

    // quaseAcabando is left out because it is empty whenever continuarOrdenado is empty; the
    // featured pick is not considered, so with every row empty it is not shown either.
    val todoVazio = continuarOrdenado.isEmpty() && favoritos.isEmpty() &&
        catalogo.recentes.isEmpty() && catalogo.colecoes.isEmpty() &&
        selecoes.isEmpty() && recomendados.isEmpty()

    // Destaque só fora da TV.
    val ehTv = LocalEhTv.current
    // The pick is redrawn only when the catalog lists, the categories or the TV flag change, so it
    // stays the same across ordinary recompositions; on TV it is always null.
    val destaque = remember(
        catalogo.filmes, catalogo.series,
        catalogo.categoriasFilmes, catalogo.categoriasSeries,
        ehTv
    ) {
        if (ehTv) null
        else sortearDestaque(
            catalogo.filmes, catalogo.categoriasFilmes,
            catalogo.series, catalogo.categoriasSeries,
            SementeDoDestaque.valor,
            sessao.concluidos,
            anoAtual()
        )
    }
    val state = rememberLazyListState()
    // Recomeça do início quando a lista de coleções muda.
    var quantasColecoes by remember(catalogo.colecoes) { mutableIntStateOf(6) }
    val colecoesVisiveis = catalogo.colecoes.take(quantasColecoes)
    val todasColecoesVisiveis = quantasColecoes >= catalogo.colecoes.size
    // Perto do fim da lista, revela mais coleções.
    LaunchedEffect(state, catalogo.colecoes) {
        // Emits only when this boolean changes. An empty layout gives 0 >= -3, which is true; with
        // 12 items, a last visible index of 9 gives 9 >= 9, which is also true. A new batch
        // therefore needs the value to turn false and then true again.
        snapshotFlow {
            val info = state.layoutInfo
            (info.visibleItemsInfo.lastOrNull()?.index ?: 0) >= info.totalItemsCount - 3
        }.collect { depertoDoFim ->
            if (depertoDoFim && quantasColecoes < catalogo.colecoes.size) {
                // Example with 20 collections: 6 becomes 12, then 18, then 20, because the result
                // is capped at the list size.
                quantasColecoes = (quantasColecoes + COLECOES_POR_VEZ)
                    .coerceAtMost(catalogo.colecoes.size)
            }
        }
    }

    Box(Modifier.fillMaxSize().background(Cores.fundo), contentAlignment = Alignment.TopStart) {
        if (todoVazio) {
            Box(Modifier.fillMaxSize().padding(30.dp), contentAlignment = Alignment.Center) {
                Text(
                    "Nada para mostrar ainda.\nComece por Filmes ou Séries.",
                    style = Tipo.miudo, textAlign = TextAlign.Center
                )
            }
            // With nothing to scroll over, the bar gets a constant opacity of 1.
            if (!ehTv) BarraDoInicio(mostrarBarra, aoEntrarEmSala, remember { { 1f } })
        } else {
            // Com destaque, o conteúdo começa no topo da tela; sem ele, abaixo
            // da status bar e da barra do início.
            val topContent = if (ehTv) 6.dp else if (destaque != null) 0.dp
            else WindowInsets.statusBars.asPaddingValues().calculateTopPadding() +
                ALTURA_DA_BARRA_DO_INICIO + 6.dp
            // Rows are spaced 22dp apart; the bottom padding keeps the last row clear of whatever
            // the caller places below.
            LazyColumn(
                state = state,
                contentPadding = PaddingValues(top = topContent, bottom = espacoInferior),
                verticalArrangement = Arrangement.spacedBy(22.dp)
            ) {
                if (destaque != null) {
                    item { DestaqueEstreia(destaque, aoAbrirCartao, pisandoNaBarra = true, conta = sessao.conta) }
                }
                if (continuarOrdenado.isNotEmpty()) {
                    // ContinuarColuna returns a composable function, which is invoked immediately
                    // inside the item.
                    item { ContinuarColuna(continuarOrdenado, aoRetomar, aoMenuContinuar)() }
                }
                if (quaseAcabando.isNotEmpty()) {
                    item { CabeEmQuarentaColuna(quaseAcabando, aoRetomar, aoMenuContinuar)() }
                }
                if (favoritos.isNotEmpty()) {
                    item {
                        Trilho("Favoritos", favoritos, sessao, aoAbrirCartao, EstiloDaFaixa.FAVORITOS, aoVerFavoritos)
                    }
                }
                item { Box(Modifier.padding(horizontal = 18.dp)) { CartaoEscolhaPorMim(aoEscolhaPorMim) } }
                if (catalogo.recentes.isNotEmpty()) {
                    item {
                        Trilho("Adicionados recentemente", catalogo.recentes, sessao, aoAbrirCartao, EstiloDaFaixa.RECENTES)
                    }
                }
                // Keys must be unique across the whole column; the "col:", "sel:" and "rec:"
                // prefixes let a collection, a list and a recommendation share a title without
                // clashing.
                items(colecoesVisiveis, key = { "col:" + it.titulo }) { colecao ->
                    Trilho(colecao.titulo, colecao.itens, sessao, aoAbrirCartao)
                }
                // The placeholder stays at the bottom while collections remain hidden, so the end
                // of the list is still reachable and the next batch can be triggered.
                if (!todasColecoesVisiveis) {
                    item {
                        Box(
                            Modifier.fillMaxWidth().padding(vertical = 14.dp),
                            contentAlignment = Alignment.Center
                        ) { Text("carregando mais gêneros…", style = Tipo.miudo) }
                    }
                }
                items(selecoes, key = { "sel:" + it.titulo }) { selecao ->
                    Trilho(selecao.titulo, selecao.itens, sessao, aoAbrirCartao, EstiloDaFaixa.LISTA)
                }
                items(recomendados, key = { "rec:" + it.titulo }) { faixa ->
                    Trilho(faixa.titulo, faixa.itens, sessao, aoAbrirCartao, EstiloDaFaixa.RECOMENDACAO)
                }
            }
            if (!ehTv) {
                // Progresso da barra sobre o destaque: 0 no topo, 1 depois de
                // rolar a parte do destaque que fica abaixo da barra.
                val density = LocalDensity.current
                val configuration = LocalConfiguration.current
                val topoDaStatusBar = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
                // This is the scroll distance over which the bar fades in. Example: a 400dp
                // featured item, a 24dp status bar and the 52dp bar leave 324dp, which is 648px at
                // density 2. The floor of 1 keeps the later division from dividing by zero or a
                // negative value.
                val alturaMinima = with(density) {
                    (alturaDoDestaqueQueSangra(
                        configuration.screenWidthDp, configuration.screenHeightDp
                    ) - topoDaStatusBar - ALTURA_DA_BARRA_DO_INICIO)
                        .toPx()
                }.coerceAtLeast(1f)
                // The lambda reads the scroll state only when it is called, inside drawBehind, so
                // scrolling triggers a redraw of the bar rather than a recomposition. Example: an
                // offset of 324px over 648px gives 0.5. Once the first item has scrolled away, or
                // when there is no featured item, the value is 1.
                val progressoFusao = remember(destaque, state, alturaMinima) {
                    {
                        if (destaque != null && state.firstVisibleItemIndex <= 0)
                            (state.firstVisibleItemScrollOffset / alturaMinima).coerceIn(0f, 1f)
                        else 1f
                    }
                }
                BarraDoInicio(mostrarBarra, aoEntrarEmSala, progressoFusao)
            }
        }
    }
}

/**
 * Barra do topo do Início. O fundo em degradê acompanha a [opacidade] e se estende 28dp
 * abaixo da barra, esmaecendo até transparente.
 */
@Composable
private fun BarraDoInicio(emBusca: Boolean, aoBuscar: () -> Unit, opacidade: () -> Float) {
    val fundo = Cores.fundo
    // drawBehind is placed before statusBarsPadding, so the drawing size includes the status bar
    // inset and the gradient covers that area too.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .drawBehind {
                val alfa = opacidade()
                // A fully transparent bar skips the gradient allocation and the drawing work.
                if (alfa <= 0f) return@drawBehind
                val extra = 28.dp.toPx()
                // The rectangle extends 28dp past the Row's bounds, which drawBehind allows
                // because nothing clips it. The middle stop sits at the bar's bottom edge; for
                // example, a 76dp row gives 76/104, about 0.73. Alpha falls from 0.97 to 0.85 at
                // that stop, then to 0 at the end.
                val altura = size.height + extra
                drawRect(
                    brush = Brush.verticalGradient(
                        0f to fundo.copy(alpha = alfa * 0.97f),
                        size.height / altura to fundo.copy(alpha = alfa * 0.85f),
                        1f to fundo.copy(alpha = 0f),
                        endY = altura,
                    ),
                    size = Size(size.width, altura),
                )
            }
            .statusBarsPadding()
            .height(ALTURA_DA_BARRA_DO_INICIO)
            .padding(start = 18.dp, end = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Marca(false)
        // The weighted spacer takes all free width, keeping the brand mark at the start and
        // pushing the top action to the end.
        Spacer(Modifier.weight(1f))
        AcaoDoTopo(emBusca, aoBuscar)
    }
}
