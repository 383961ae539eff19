/*
 * Builds the TV catalog tab for movies or series: a header with the highlighted item, a rotating
 * showcase and filter chips, with the Início rows or a category grid beneath it. The active filter
 * string picks the content branch, and `vitrine` and `focado` together decide which item
 * `emDestaque` shows in the header, the backdrop and the details prefetch. The header reports its
 * measured height through `alturaDoTopo`, and the rows and the grid read it to start just below
 * it. Card focus calls the local `focar`, which hands the header from the showcase to the card;
 * focusing the showcase control hands it back.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import kotlinx.coroutines.delay

/** Filtro chip "Início": a vitrine em faixas (continuar + recomendações). */
private const val INICIO_TV = "@inicio"

/** Filtro chip "Todas": todo o catálogo do tipo, em grade. */
private const val TODAS_TV = "@todas"

/**
 * Chip de filtro da aba de catálogo na TV. Inativo translúcido; ativo em acento;
 * com foco, fundo branco e texto preto.
 * [icone] (opcional) desenha um ícone de categoria à esquerda do nome — o alvo de foco
 * continua sendo a pílula inteira.
 */
@Composable
fun PilulaTv(
    texto: String,
    ativa: Boolean,
    aoTocar: () -> Unit,
    modifier: Modifier = Modifier,
    /** Exibe um cadeado antes do texto. */
    bloqueada: Boolean = false,
    /** Nome de um ícone de categoria (ver [IconeDaCategoria]); null = texto puro. */
    icone: String? = null,
) {
    // Kept locally because the Row's content picks its own colour, which has to match the focused
    // colours the Surface is given.
    var focada by remember { mutableStateOf(false) }
    Surface(
        onClick = aoTocar,
        modifier = modifier.onFocusChanged { focada = it.isFocused },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(22.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (ativa) Cores.acento.copy(alpha = 0.22f) else Color.White.copy(alpha = 0.08f),
            contentColor = if (ativa) Cores.acento else Cores.texto,
            // Foco: fundo branco, texto preto.
            focusedContainerColor = Color.White,
            focusedContentColor = Color.Black,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = if (Movimento.reduzido) 1f else 1.05f),
    ) {
        // Texto e ícone recebem a cor calculada aqui, conforme foco e estado ativo.
        val cor = when {
            // Focus takes priority over the active state, so a focused active chip shows black
            // text on white, not the accent colour.
            focada -> Color.Black
            ativa -> Cores.acento
            else -> Cores.texto
        }
        // The order inside the Row is category icon, then lock, then text, each icon followed by
        // its own gap.
        Row(
            Modifier.padding(horizontal = 18.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icone != null) {
                IconeDaCategoria(icone, Modifier.size(17.dp), cor)
                Spacer(Modifier.width(8.dp))
            }
            if (bloqueada) {
                IconeCadeado(Modifier.size(15.dp), cor)
                Spacer(Modifier.width(7.dp))
            }
            // Weight follows only `ativa`, so an active chip stays semibold while focused.
            Text(
                texto,
                maxLines = 1,
                style = Tipo.corpo.copy(
                    color = cor,
                    fontSize = 15.sp,
                    fontWeight = if (ativa) FontWeight.SemiBold else FontWeight.Normal,
                ),
            )
        }
    }
}

/**
 * Aba de filmes ou séries na TV: destaque no topo, pílulas de filtro e, abaixo,
 * as faixas do início ou a grade da categoria escolhida.
 */
@Composable
fun CatalogoTv(
    aba: Aba,
    sessao: SessaoViewModel,
    catalogo: EstadoCatalogo,
    conta: Conta?,
    acoes: AcoesTv,
) {
    // These type strings are compared with `recentes` entries below and with the grid's watched
    // badge, which checks for "movie".
    val tipo = if (aba == Aba.SERIES) "series" else "movie"
    val itens = if (aba == Aba.SERIES) catalogo.series else catalogo.filmes
    val categorias = if (aba == Aba.SERIES) catalogo.categoriasSeries else catalogo.categoriasFilmes
    // Keyed by `aba`, so switching between movies and series resets the filter to Início instead
    // of carrying a category id across tabs.
    var filtro by rememberSaveable(aba) { mutableStateOf(INICIO_TV) }
    // A filter that holds a category id finds its items by looking it up in this map.
    val porCategoria = remember(itens) { itens.groupBy { it.categoriaId } }
    val categoriasComItens = remember(categorias, porCategoria) {
        // Only categories with at least one item get a chip, a showcase cover or a row.
        categorias.filter { !porCategoria[it.id].isNullOrEmpty() }
    }
    val visiveis = remember(itens, filtro, porCategoria) {
        // Under Início the map lookup usually gives an empty list, but the Início branch is
        // checked before `visiveis` is read.
        if (filtro == TODAS_TV) itens else porCategoria[filtro] ?: emptyList()
    }
    var focado by remember { mutableStateOf<Cartao?>(null) }

    // Vitrine do início: recentes do tipo e a primeira capa de cada categoria,
    // uma por categoria, no máximo cinco.
    val vitrine = remember(itens, categoriasComItens, catalogo.recentes) {
        // Recents come first, so in the distinctBy below a recent item wins its category over that
        // category's own cover.
        val recentesDoTipo = catalogo.recentes.filter { it.tipo == tipo }
        // A category whose items all lack a cover adds nothing; the later blank-cover filter is
        // still needed for the recents.
        val capasDasCategorias = categoriasComItens.mapNotNull { categoria ->
            porCategoria[categoria.id]?.firstOrNull { !it.capa.isNullOrBlank() }
        }
        (recentesDoTipo + capasDasCategorias)
            .filter { !it.capa.isNullOrBlank() }
            .distinctBy { it.categoriaId }
            .take(5)
    }
    // The showcase exists only under Início and only when at least one candidate has a cover.
    val mostrarVitrine = filtro == INICIO_TV && vitrine.isNotEmpty()
    // Reset to true on a tab change, so each tab opens with the header following the showcase.
    var naVitrine by remember(aba) { mutableStateOf(true) }
    var indiceDaVitrine by rememberSaveable(aba) { mutableIntStateOf(0) }
    // Keeps the saved index in range when the showcase shrinks: with index 4 and three candidates
    // left it goes back to 0.
    if (indiceDaVitrine >= vitrine.size) indiceDaVitrine = 0
    // Null outside Início, so the grid filters never show a showcase item.
    val daVitrine = if (mostrarVitrine) vitrine.getOrNull(indiceDaVitrine) else null
    // Reads as "showcase item while in showcase mode, else the focused card, falling back to the
    // showcase item"; outside Início `daVitrine` is null, so only the focused card is shown.
    val emDestaque = if (mostrarVitrine && naVitrine) daVitrine else focado ?: daVitrine

    // Local helper: a one-card call anywhere in CatalogoTv resolves here, not to the top-level
    // `focar` of the same name.
    fun focar(cartao: Cartao) {
        naVitrine = false
        focado = cartao
    }

    // Detalhes só depois de o foco assentar no item.
    LaunchedEffect(emDestaque?.chave) {
        // The effect restarts on every key change and cancels the pending delay, so scrolling
        // quickly past cards requests details only for the one left highlighted for 450 ms.
        val cartao = emDestaque ?: return@LaunchedEffect
        delay(450)
        CacheDeDetalhes.garantir(conta, cartao)
    }

    // The second argument is the showcase item in showcase mode, the focused card under a category
    // filter, and null for cards focused inside the Início rows.
    val previa = PublicarFundoTv(
        imagensDeFundo(emDestaque),
        if (mostrarVitrine && naVitrine) daVitrine else if (filtro != INICIO_TV) focado else null,
        conta,
    )
    // The rotation only runs while the showcase is shown and holds the header; each advance wraps,
    // so with five items index 4 goes to 0.
    RodizioDaVitrineTv(
        mostrarVitrine && naVitrine,
        indiceDaVitrine,
        vitrine.size,
        previa,
    ) { indiceDaVitrine = (indiceDaVitrine + 1) % vitrine.size }

    // One requester shared by the chip of the active filter and by the showcase control's down
    // direction.
    val focoDaCategoria = remember { FocusRequester() }
    val densidade = LocalDensity.current
    // Starts at 250 dp until the header's first measurement arrives through onSizeChanged.
    var alturaDoTopo by remember { mutableStateOf(250.dp) }
    // The content starts this overlap above the header's bottom edge; the content padding adds the
    // overlap back plus 10 dp, so the first row begins 10 dp below the header: 250 − S + S + 10 =
    // 260 dp with the initial height.
    val topoDasFileiras = alturaDoTopo - SOBREPOSICAO_DO_TOPO_TV

    // Only the chip whose id equals the current filter carries the requester, so pressing down
    // from the showcase lands on the active chip.
    fun Modifier.seEscolhida(id: String): Modifier =
        if (filtro == id) focusRequester(focoDaCategoria) else this

    Box(Modifier.fillMaxSize()) {
        when {
            filtro == INICIO_TV -> {
                // Gathers the Início rows from the session's continue-watching order, full
                // history, completed keys and the catalog's key map.
                val faixas = remember(itens, categorias, sessao.historico, sessao.preferenciasDosPerfis) {
                    montarFaixasDoTipo(
                        tipo,
                        itens,
                        categoriasComItens,
                        sessao.continuarOrdenado,
                        sessao.historicoCompleto,
                        catalogo.porChave,
                        sessao.concluidos,
                    )
                }
                // Scrolls below the header; the top fade covers the overlap strip where rows pass
                // under the header's gradient.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = topoDasFileiras)
                        .esmaecerTopo(SOBREPOSICAO_DO_TOPO_TV),
                    contentPadding = PaddingValues(
                        start = RECUO_DAS_FILEIRAS_TV,
                        top = SOBREPOSICAO_DO_TOPO_TV + 10.dp,
                        bottom = 48.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // The continue row is skipped entirely when empty; the lookup of its first
                    // item below relies on that.
                    if (faixas.continuar.isNotEmpty()) {
                        item(key = "continuar") {
                            // While the showcase is visible, its control is the area entry, so no
                            // continue item claims it.
                            FaixaContinuarTv(
                                itens = faixas.continuar,
                                porChave = catalogo.porChave,
                                acoes = acoes,
                                focoInicial = !mostrarVitrine,
                                aoFocar = { focar(it) },
                            )
                        }
                    }
                    // Each triple is (item key, selection, style); the same key is used as the
                    // LazyColumn key and as the card-key prefix, and the "rec:" and "cat:"
                    // prefixes keep a recommendation title from clashing with a category id.
                    val faixasDaLista = buildList {
                        if (faixas.recentes.isNotEmpty()) {
                            add(
                                Triple(
                                    "recentes",
                                    Selecao("Adicionados recentemente", faixas.recentes),
                                    EstiloDaFaixa.RECENTES,
                                )
                            )
                        }
                        for (selecao in faixas.recomendadas) {
                            add(Triple("rec:${selecao.titulo}", selecao, EstiloDaFaixa.RECOMENDACAO))
                        }
                        for (selecao in faixas.fixadas + faixas.maiores) {
                            add(Triple("cat:${selecao.categoriaId}", selecao, EstiloDaFaixa.COLECAO))
                        }
                    }
                    // Sem "continuar", o foco inicial vai ao primeiro item da primeira faixa.
                    val primeira = if (faixas.continuar.isEmpty()) {
                        // Pairs the first row's key with its first card's key; the second part is
                        // null when that row has no cards.
                        faixasDaLista.firstOrNull()?.let { (chave, selecao) ->
                            chave to selecao.itens.firstOrNull()?.chave
                        }
                    } else {
                        null
                    }
                    // Pinned categories are listed before the largest ones, after recents and
                    // recommendations.
                    for ((chave, selecao, estilo) in faixasDaLista) {
                        item(key = chave) {
                            FaixaDoCatalogoTv(
                                titulo = selecao.titulo,
                                itens = selecao.itens,
                                estilo = estilo,
                                chaveDaFaixa = chave,
                                focoInicial = if (!mostrarVitrine && primeira?.first == chave) primeira.second else null,
                                acoes = acoes,
                                conta = conta,
                                aoFocar = { focar(it) },
                            )
                        }
                    }
                }
            }
            // The branch covers both a load in progress and a category or "Todas" list that came
            // back empty.
            visiveis.isEmpty() -> {
                Text(
                    if (catalogo.carregando) "Carregando\u2026" else "Nada aqui.",
                    Modifier.padding(start = 48.dp, top = alturaDoTopo + 16.dp),
                    style = Tipo.apoio,
                )
            }
            else -> {
                // The adaptive minimum matches the 116 dp card width, so the column count follows
                // the available width.
                LazyVerticalGrid(
                    columns = GridCells.Adaptive(116.dp),
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(start = RECUO_DAS_FILEIRAS_TV, top = topoDasFileiras)
                        .esmaecerTopo(SOBREPOSICAO_DO_TOPO_TV),
                    contentPadding = PaddingValues(
                        MARGEM_DA_FILEIRA_TV,
                        SOBREPOSICAO_DO_TOPO_TV + 14.dp,
                        48.dp,
                        48.dp,
                    ),
                    verticalArrangement = Arrangement.spacedBy(20.dp),
                    horizontalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    // Grid keys come straight from `chave`, so they must be unique within
                    // `visiveis`.
                    items(visiveis, key = { it.chave }) { cartao ->
                        CartaoDoCatalogoTv(cartao, sessao, acoes, aoFocar = { focar(cartao) })
                    }
                }
            }
        }

        // Topo: destaque, controle da vitrine e pílulas de filtro; a altura medida
        // posiciona o conteúdo logo abaixo.
        Column(
            Modifier
                .fillMaxWidth()
                .onSizeChanged { alturaDoTopo = with(densidade) { it.height.toDp() } }
                .degradeDoTopoTv(SOBREPOSICAO_DO_TOPO_TV + 30.dp)
                .padding(top = 32.dp),
        ) {
            // The fixed height keeps the measured header height steady while the highlighted item
            // and its text change.
            Box(
                Modifier
                    .padding(start = 48.dp)
                    .fillMaxWidth()
                    .height(150.dp)
            ) {
                // With nothing highlighted, the info gets null and the tab label is drawn in its
                // place.
                InformacaoDoDestaque(emDestaque?.let { DestaqueTv(it) })
                if (emDestaque == null) {
                    Text(
                        rotulo(aba),
                        style = Tipo.titulo.copy(fontSize = 34.sp, fontWeight = FontWeight.Bold),
                    )
                }
            }
            if (mostrarVitrine && daVitrine != null) {
                // Any focus inside the showcase control puts the header back in showcase mode,
                // undoing the card's `focar`.
                Box(
                    Modifier
                        .padding(start = 48.dp, top = 6.dp, bottom = 4.dp)
                        .onFocusChanged { if (it.hasFocus) naVitrine = true },
                ) {
                    // Stepping adds the size before the modulo so going back wraps: with five
                    // items, a step of −1 from 0 gives (0 − 1 + 5) % 5 = 4.
                    ControleDaVitrineTv(
                        daVitrine,
                        indiceDaVitrine,
                        vitrine.size,
                        acoes,
                        { passo -> indiceDaVitrine = (indiceDaVitrine + passo + vitrine.size) % vitrine.size },
                        Modifier
                            .focusProperties { down = focoDaCategoria }
                            .memoriaDeFocoTv("destaque:$aba")
                            .entradaDaAreaTv(),
                    )
                }
            }
            // Shared with the edge fade so it can react to how far the chip row is scrolled.
            val estadoDaFileira = rememberLazyListState()
            LazyRow(
                modifier = Modifier
                    .padding(start = RECUO_DAS_FILEIRAS_TV)
                    .faixaTv()
                    .esmaecerPontas(estadoDaFileira, MARGEM_DA_FILEIRA_TV + 12.dp, true),
                state = estadoDaFileira,
                contentPadding = PaddingValues(MARGEM_DA_FILEIRA_TV, 10.dp, 48.dp, 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The sentinel strings serve as both filter values and item keys of the two fixed
                // chips.
                item(key = INICIO_TV) {
                    PilulaTv(
                        "Início",
                        filtro == INICIO_TV,
                        { filtro = INICIO_TV },
                        Modifier.seEscolhida(INICIO_TV),
                    )
                }
                item(key = TODAS_TV) {
                    PilulaTv(
                        "Todas",
                        filtro == TODAS_TV,
                        { filtro = TODAS_TV },
                        Modifier.seEscolhida(TODAS_TV),
                    )
                }
                // A chip's id becomes the filter value, the porCategoria lookup key and the
                // LazyRow key.
                items(categoriasComItens, key = { it.id }) { categoria ->
                    PilulaTv(
                        categoria.nome,
                        filtro == categoria.id,
                        { filtro = categoria.id },
                        Modifier.seEscolhida(categoria.id),
                    )
                }
            }
        }
    }
}

/** Fileira "Continuar assistindo" do catálogo de TV. */
@Composable
private fun FaixaContinuarTv(
    itens: List<ItemHistorico>,
    porChave: Map<String, Cartao>,
    acoes: AcoesTv,
    focoInicial: Boolean,
    aoFocar: (Cartao) -> Unit,
) {
        // Continue items are history entries, not catalog cards, so they use their own item
        // composable and handlers.
        FileiraTv(
            titulo = "Continuar assistindo",
            estilo = EstiloDaFaixa.CONTINUAR
        ) {
            // `itens.first()` below is evaluated only while composing an item, so the list is
            // never empty there.
            items(itens, key = { it.chave }) { historico ->
                // Focus moves the catalog card only when porChave has the entry's chaveDoCatalogo;
                // otherwise nothing happens.
                ContinuarTv(
                    item = historico,
                    largura = 210.dp,
                    aoTocar = { acoes.retomar(historico) },
                    aoSegurar = { acoes.menuContinuar(historico) },
                    aoFocar = {
                        porChave[chaveDoCatalogo(historico)]?.let { cartao -> aoFocar(cartao) }
                    },
                    // Sem vitrine, o primeiro item da fileira recebe a entrada da área
                    modifier = Modifier.entradaDaAreaTv(focoInicial && historico == itens.first()),
                )
            }
        }
}

/**
 * Uma faixa de TV: a fileira com os cartões da seleção.
 *
 * @param chaveDaFaixa prefixo da chave de cada cartão desta faixa.
 * @param focoInicial a chave do cartão que vira a entrada da área, se algum.
 */
@Composable
private fun FaixaDoCatalogoTv(
    titulo: String,
    itens: List<Cartao>,
    estilo: EstiloDaFaixa,
    chaveDaFaixa: String,
    focoInicial: String?,
    acoes: AcoesTv,
    conta: Conta?,
    aoFocar: (Cartao) -> Unit,
) {
            // Within one row, card keys come from `cartao.chave` alone; only the key passed to
            // CapaTv carries the row prefix.
            FileiraTv(titulo = titulo, estilo = estilo) {
                items(itens, key = { it.chave }) { cartao ->
                        // `chave` joins the row key and the card key, for example "recentes:42",
                        // so the same card in two rows gets two distinct keys.
                        CapaTv(
                            cartao = cartao,
                            largura = 104.dp,
                            aoTocar = { acoes.abrirCartao(cartao) },
                            aoSegurar = { acoes.menuRapido(cartao) },
                            aoPlay = { acoes.assistir(cartao) },
                            aoFocar = { aoFocar(cartao) },
                            chave = "$chaveDaFaixa:${cartao.chave}",
                            modifier = Modifier.entradaDaAreaTv(focoInicial == cartao.chave),
                            destacado = true,
                            conta = conta,
                        )
                }
            }
}

/** Cartão da grade do catálogo de TV, com os selos de favorito e de visto. */
@Composable
private fun CartaoDoCatalogoTv(cartao: Cartao, sessao: SessaoViewModel, acoes: AcoesTv, aoFocar: () -> Unit) {
    // The "grade:" prefix keeps grid card keys apart from the "recentes:", "rec:" and "cat:" keys
    // used in the Início rows.
    CapaTv(
        cartao, 116.dp,
        aoTocar = { acoes.abrirCartao(cartao) },
        aoSegurar = { acoes.menuRapido(cartao) },
        aoPlay = { acoes.assistir(cartao) },
        aoFocar = aoFocar,
        chave = "grade:" + cartao.chave,
        selo = {
            if (cartao.chave in sessao.favoritos) {
                // The favourite badge goes in the top-left corner and appears only while the
                // card's key is in `sessao.favoritos`.
                SeloRedondoTv(Modifier.align(Alignment.TopStart), `ComposableSingletons$CatalogoTvKt`.`lambda-1`)
            }
            // Only `tipo` "movie" can show the watched badge.
            if (cartao.tipo == "movie" && cartao.chave in sessao.concluidos) {
                // The watched badge goes in the opposite, top-right corner, so both badges can
                // appear together.
                SeloRedondoTv(Modifier.align(Alignment.TopEnd), `ComposableSingletons$CatalogoTvKt`.`lambda-2`)
            }
        },
    )
}

/** Com o foco num cartão, o destaque sai da vitrine e passa a ser o cartão. */
internal fun focar(naVitrine: MutableState<Boolean>, foco: MutableState<Cartao?>, cartao: Cartao) {
    // Same two steps as the local helper in CatalogoTv, applied to state holders passed in by the
    // caller.
    naVitrine.value = false
    foco.value = cartao
}

/**
 * Forwards its three arguments unchanged to the top-level `focar`.
 */
internal fun focarCartao(naVitrine: MutableState<Boolean>, focado: MutableState<Cartao?>, cartao: Cartao) =
    focar(naVitrine, focado, cartao)
