/*
 * Builds the TV home screen: a fixed top area showing the highlighted title over an immersive
 * background, with a scrolling column of card rows beneath it. InicioTv derives the rows and up to
 * eight showcase cards from the session and catalog. It keeps three pieces of state: whether the
 * showcase drives the highlight, the showcase index, and the last focused card. The highlight's
 * images and preview go through PublicarFundoTv, which either publishes them to a shared
 * background from LocalFundoTv or paints FundoImersivo itself. The preview state it returns feeds
 * RodizioDaVitrineTv, which advances the index, while focusing a row card leaves the showcase and
 * focusing the showcase controls returns to it.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.Crossfade
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

// Tempos do rodízio automático da vitrine.
private const val PASSAR_SOZINHO_NA_TV_MS = 9_000L
/**
 * Longest time the preview may sit in CARREGANDO before the rotation moves on; at 250 ms per step
 * that is 60 steps.
 */
private const val ESPERA_MAXIMA_NA_VITRINE_TV_MS = 15_000L
/**
 * Playing time after which the rotation moves on, 152 steps of 250 ms; time spent loading or
 * paused does not count toward it.
 */
private const val VIDEO_NA_VITRINE_TV_MS = 38_000L

// Fundo compartilhado da TV; nulo quando ninguém o fornece, e então a tela pinta o próprio.
val LocalFundoTv = staticCompositionLocalOf<FundoDaTv?> { null }

// ─── Início da TV ───

private val ALTURA_DO_TOPO_TV = 262.dp

// Fundo com as imagens do destaque e a prévia no canto superior direito,
// esmaecido em direção ao conteúdo à esquerda e abaixo.
@Composable
fun FundoImersivo(
    imagens: List<String>,
    modifier: Modifier = Modifier,
    cartao: Cartao? = null,
    conta: Conta? = null,
    aoEstado: (EstadoDaPrevia) -> Unit = {},
) {
    // Children draw in order (base colour, image box, horizontal scrim, vertical scrim), so both
    // scrims lie over the image and preview.
    Box(modifier = modifier.fillMaxSize().background(Cores.fundo)) {
        // The image box starts at 26% of the width and ends at 66% of the height; its own edges
        // are faded so they meet the scrims without a hard border.
        Box(
            modifier = Modifier
                .align(Alignment.TopEnd)
                .fillMaxWidth(0.74f)
                .fillMaxHeight(0.66f)
                .esmaecerBordasDoFundo(),
        ) {
            // Only the first image is drawn, and an empty list hands AsyncImage a null model. The
            // crossfade fires when the list changes by equality, so an equal new list does not
            // animate.
            Crossfade(targetState = imagens, animationSpec = Movimento.entrada(), label = "fundoImersivo") { lista ->
                AsyncImage(
                    model = lista.firstOrNull(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop,
                )
            }
            // While FichaTvAberta.aberta is true the preview layer receives null, so no preview
            // plays behind an open sheet.
            val emFoco = cartao?.takeUnless { FichaTvAberta.aberta }
            CamadaDePrevia(emFoco, conta, aoEstado)
        }
        // Opaque at the left edge, still 70% at 45% of the width, clear from 62%; text on the left
        // stays readable over the image, which begins at 26%.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.horizontalGradient(
                    colorStops = arrayOf(
                        0.00f to Cores.fundo,
                        0.30f to Cores.fundo.copy(alpha = 0.96f),
                        0.45f to Cores.fundo.copy(alpha = 0.70f),
                        0.62f to Color.Transparent,
                    )
                )
            )
        )
        // Clear down to 26% of the height and fully opaque from 50%, so the rows area sits on
        // plain background well above where the image box ends at 66%.
        Box(
            modifier = Modifier.fillMaxSize().background(
                Brush.verticalGradient(
                    colorStops = arrayOf(
                        0.26f to Color.Transparent,
                        0.42f to Cores.fundo.copy(alpha = 0.88f),
                        0.50f to Cores.fundo,
                    )
                )
            )
        )
    }
}

// Mascara as bordas esquerda e inferior da camada; ela é composta fora da tela
// para que o DstIn recorte só o que foi desenhado nela.
private fun Modifier.esmaecerBordasDoFundo(): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        // The layer's own content is drawn first; the two DstIn rects then scale its alpha, and
        // being offscreen they cannot erase what lies behind the layer.
        drawContent()
        // Alpha ramps from 0 at the left edge to full at 32% of the width, so the left third of
        // the image fades in.
        drawRect(
            brush = Brush.horizontalGradient(
                colorStops = arrayOf(
                    0.00f to Color.Transparent,
                    0.32f to Color.Black,
                ),
            ),
            blendMode = BlendMode.DstIn,
        )
        // Top half kept intact, alpha falling to 0 at the bottom edge; combined with the left
        // ramp, the bottom-left corner is the most transparent.
        drawRect(
            brush = Brush.verticalGradient(
                colorStops = arrayOf(
                    0.50f to Color.Black,
                    1.00f to Color.Transparent,
                ),
            ),
            blendMode = BlendMode.DstIn,
        )
    }

// Publica as imagens e a prévia no fundo compartilhado, se houver; senão pinta o próprio fundo.
// Em ambos os casos devolve o estado da prévia.
@Composable
fun PublicarFundoTv(
    imagens: List<String>,
    cartao: Cartao?,
    conta: Conta?,
): EstadoDaPrevia {
    // With no shared background provided, the branch paints FundoImersivo here and the `return`
    // inside `run` leaves PublicarFundoTv directly, skipping the publishing path below.
    val publicador = LocalFundoTv.current ?: run {
        // Remembered only in this branch; the preview layer writes each new state into it through
        // aoEstado.
        val estado = remember { mutableStateOf(EstadoDaPrevia.PARADA) }
        FundoImersivo(
            imagens = imagens,
            cartao = cartao,
            conta = conta,
            aoEstado = { estado.value = it },
        )
        // Reading the state here makes the caller recompose whenever the preview reports a new
        // state.
        return estado.value
    }
    // Identity token that stays stable across recompositions, so soltar removes only this
    // caller's publication.
    val dono = remember { Any() }
    // Keyed by the card's chave rather than the card object, so a new Cartao with the same key
    // does not republish; changing images, key or account does.
    LaunchedEffect(imagens, cartao?.chave, conta) { publicador.publicar(dono, imagens, cartao, conta) }
    // Retira a publicação deste dono ao sair da composição.
    DisposableEffect(publicador) { onDispose { publicador.soltar(dono) } }
    // Reads the shared background's preview state, which may reflect another owner's publication
    // if that one is active.
    return publicador.estado
}

// ─── Cartão em foco ───

internal fun linhaDoDetalhe(d: Detalhe?, cartao: Cartao): String {
    // Only "series" and "movie" get a label; any other type, such as live, contributes nothing to
    // the line.
    val tipo = when (cartao.tipo) {
        "series" -> "Série"
        "movie" -> "Filme"
        else -> null
    }
    // Null parts are dropped and genre keeps only its first comma-separated entry. A movie with
    // ano 2020, duracao "1h 50min", genero "Drama, Crime" and nota 7.8 gives "Filme  ·  2020  ·
    // 1h 50min  ·  Drama  ·  ★ 7.8"; with no cached detail it is just "Filme".
    return listOfNotNull(tipo, d?.ano, d?.duracao, d?.genero?.split(",")?.firstOrNull()?.trim(),
        d?.nota?.let { "★ $it" }).joinToString("  ·  ")
}

/**
 * The content key is the card's chave, so a new DestaqueTv for the same card (a different label or
 * progress) swaps content without a fade; a null highlight renders nothing.
 */
@Composable
fun InformacaoDoDestaque(destaque: DestaqueTv?, modifier: Modifier = Modifier) {
    AnimatedContent(
        targetState = destaque,
        modifier = modifier,
        transitionSpec = {
            fadeIn(animationSpec = Movimento.entrada()) togetherWith
                fadeOut(animationSpec = Movimento.saida())
        },
        label = "infoDestaque",
        contentKey = { it?.cartao?.chave },
    ) { dados ->
        val d = dados ?: return@AnimatedContent
        Column {
            Text(
                text = d.cartao.nome,
                style = Tipo.titulo.copy(color = Cores.texto, fontSize = 34.sp, fontWeight = FontWeight.Bold),
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(10.dp))
            // Single line clipped without wrapping, so a long detail line is cut at the right edge
            // instead of taking a second row.
            Text(
                text = linhaDoDetalhe(CacheDeDetalhes.de(d.cartao.chave), d.cartao),
                style = Tipo.apoio,
                maxLines = 1, overflow = TextOverflow.Clip, softWrap = false,
            )
        }
    }
}

// Imagens de fundo do cartão: as do detalhe em cache, com a capa como reserva.
fun imagensDeFundo(cartao: Cartao?): List<String> =
    if (cartao == null) emptyList() else fundosDe(CacheDeDetalhes.de(cartao.chave), cartao.capa)

/**
 * Top-level TV home; every row item and the showcase controls report focus back here, which
 * decides the highlight and whether the showcase rotates.
 */
@Composable
fun InicioTv(
    sessao: SessaoViewModel,
    catalogo: EstadoCatalogo,
    conta: Conta?,
    acoes: AcoesTv,
) {
    val continuar = sessao.continuarOrdenado
    // Recomputed only when these keys change; live channels are removed, so the favourites row
    // shows only on-demand titles.
    val favoritos = remember(sessao.favoritos, catalogo.porChave, sessao.preferenciasDosPerfis) {
        favoritosOrdenados(sessao, catalogo.porChave).filter { it.tipo != "live" }
    }
    // Items missing from the catalog are skipped, and a list left with no items is dropped instead
    // of showing an empty row.
    val listas = remember(sessao.listas, catalogo.porChave, sessao.preferenciasDosPerfis) {
        sessao.listasOrdenadas.mapNotNull { lista ->
            val itens = lista.itens.mapNotNull { catalogo.porChave[it.chave] }
            if (itens.isEmpty()) null else Selecao(lista.nome, itens)
        }
    }
    // Recommendations use the full history over movies plus series; completed titles are passed in
    // as well.
    val recomendadas = remember(sessao.historicoCompleto, catalogo.porChave, catalogo.filmes, catalogo.series) {
        recomendacoes(sessao.historicoCompleto, catalogo.porChave, catalogo.filmes + catalogo.series, sessao.concluidos)
    }
    // Até 8 cartões na vitrine: recentes, os primeiros de cada recomendação e de cada coleção, sem repetir.
    val vitrine = remember(catalogo.recentes, recomendadas, catalogo.colecoes) {
        (catalogo.recentes.take(6) +
            recomendadas.flatMap { it.itens.take(2) } +
            catalogo.colecoes.flatMap { it.itens.take(1) })
            .distinctBy { it.chave }
            .take(8)
    }

    // True while the showcase drives the highlight; focusing any row card sets it false, and
    // focusing the showcase controls sets it true again.
    var naVitrine by remember { mutableStateOf(true) }
    // Position in vitrine; if the showcase shrinks below it, getOrNull yields null and the top
    // shows the loading or empty text.
    var indice by remember { mutableIntStateOf(0) }
    // Last card focused in the rows; it is kept while the showcase is active so it is still there
    // on return.
    var focado by remember { mutableStateOf<DestaqueTv?>(null) }

    val daVitrine = vitrine.getOrNull(indice)?.let { DestaqueTv(it) }
    // Outside the showcase the focused card wins, falling back to the showcase card when nothing
    // has been focused yet.
    val destaque = if (naVitrine) daVitrine else focado ?: daVitrine

    // Every row focus goes through here, switching off the showcase; only the continue-watching
    // row supplies a label and progress.
    fun focar(cartao: Cartao, rotulo: String? = null, progresso: Float = 0f) {
        naVitrine = false
        focado = DestaqueTv(cartao, rotulo, progresso)
    }

    // Only movies get the watched mark, so a finished series never shows it.
    fun visto(cartao: Cartao) =
        cartao.tipo == "movie" && cartao.chave in sessao.concluidos

    // A preview card is published only in showcase mode; while browsing rows, just the focused
    // card's images change.
    val estadoDaPrevia = PublicarFundoTv(
        imagensDeFundo(destaque?.cartao),
        if (naVitrine) destaque?.cartao else null,
        conta,
    )
    // RodizioDaVitrineTv returns early for fewer than two cards, so this modulo never divides by
    // zero; index 7 of 8 wraps to 0.
    RodizioDaVitrineTv(naVitrine, indice, vitrine.size, estadoDaPrevia) {
        indice = (indice + 1) % vitrine.size
    }
    // Busca o detalhe do destaque depois de uma breve pausa no foco.
    LaunchedEffect(destaque?.cartao?.chave) {
        // Each key change cancels the previous run, so moving quickly across cards fetches only
        // the one held for 450 ms.
        val cartao = destaque?.cartao ?: return@LaunchedEffect
        delay(450L)
        CacheDeDetalhes.garantir(conta, cartao)
    }
    // The action row fades out while browsing rows but stays in the layout and remains focusable.
    val visibilidadeDasAcoes by animateFloatAsState(
        targetValue = if (naVitrine) 1f else 0f,
        animationSpec = Movimento.resposta(),
        label = "acoesDoDestaque",
    )

    Box(modifier = Modifier.fillMaxSize()) {
        // The list starts the overlap height above the end of the top area and adds that overlap
        // back as content padding. Rows therefore begin below the header and scroll up beneath it,
        // where that band is faded.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(top = ALTURA_DO_TOPO_TV - SOBREPOSICAO_DO_TOPO_TV)
                .esmaecerTopo(SOBREPOSICAO_DO_TOPO_TV),
            contentPadding = PaddingValues(
                start = RECUO_DAS_FILEIRAS_TV,
                top = 16.dp + SOBREPOSICAO_DO_TOPO_TV,
                bottom = 60.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Item keys must be unique within the LazyColumn; the prefixes keep a list, a
            // recommendation and a collection with the same title apart.
            fun LazyListScope.fileira(chaveDaFileira: String, titulo: String, itens: List<Cartao>, estilo: EstiloDaFaixa) {
                item(key = chaveDaFileira) {
                    FileiraTv(titulo, estilo = estilo) {
                        // The focus-memory key combines row and card, so the same title in two
                        // rows is remembered separately; focusing any card makes it the highlight.
                        items(itens, key = { it.chave }) { cartao ->
                            CartaoTv(
                                cartao,
                                visto(cartao),
                                acoes,
                                conta,
                                Modifier
                                    .memoriaDeFocoTv("$chaveDaFileira:${cartao.chave}")
                                    .onFocusChanged { if (it.isFocused) focar(cartao) },
                            )
                        }
                    }
                }
            }

            // Continue-watching passes its own label and progress to focar; its row appears only
            // when there is history.
            if (continuar.isNotEmpty()) {
                item(key = "continuar") {
                    ContinuarTv(continuar, catalogo, acoes) { cartao, rotulo, progresso ->
                        focar(cartao, rotulo, progresso)
                    }
                }
            }
            if (favoritos.isNotEmpty()) {
                fileira("favoritos", "Favoritos", favoritos, EstiloDaFaixa.FAVORITOS)
            }
            for (lista in listas) {
                fileira("lista:${lista.titulo}", lista.titulo, lista.itens, EstiloDaFaixa.LISTA)
            }
            for (recomendacao in recomendadas) {
                fileira("rec:${recomendacao.titulo}", recomendacao.titulo, recomendacao.itens, EstiloDaFaixa.RECOMENDACAO)
            }
            if (catalogo.recentes.isNotEmpty()) {
                fileira("recentes", "Adicionados recentemente", catalogo.recentes, EstiloDaFaixa.RECENTES)
            }
            // O anúncio não aparece durante uma sessão em sala.
            sessao.anuncioDoInicio
                ?.takeIf { sessao.sync.estado.value.codigo == null }
                ?.let { anuncio ->
                    item(key = "patrocinado") { AnuncioDaCasaTv(anuncio, sessao) }
                }
            // At most 12 collections are listed, even though the showcase may draw from any of
            // them.
            for (colecao in catalogo.colecoes.take(12)) {
                fileira("col:${colecao.titulo}", colecao.titulo, colecao.itens, EstiloDaFaixa.COLECAO)
            }
            // Always the last item, present even when every row above is empty.
            item(key = "indecisos") { IndecisosTv(acoes) }
        }

        // Drawn after the list, so the header and its gradient cover rows scrolled beneath it.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(ALTURA_DO_TOPO_TV)
                .degradeDoTopoTv(SOBREPOSICAO_DO_TOPO_TV)
                .padding(start = 48.dp, top = 28.dp),
        ) {
            Marca(false)
            Spacer(Modifier.height(18.dp))
            // Takes whatever height the brand, spacers and action row leave inside the fixed top
            // height.
            InformacaoDoDestaque(destaque, Modifier.weight(1f))
            Spacer(Modifier.height(14.dp))
            // Actions always target the showcase card, never the focused row card; the row is
            // visible only in showcase mode anyway.
            val alvo = daVitrine?.cartao
            // Moving focus into this row, for example pressing up from the first row, returns the
            // screen to showcase mode and restarts the rotation.
            Row(
                modifier = Modifier
                    .graphicsLayer { alpha = visibilidadeDasAcoes }
                    .onFocusChanged { if (it.hasFocus) naVitrine = true },
                horizontalArrangement = Arrangement.spacedBy(14.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                if (alvo != null) {
                    // Adding the size before the modulo keeps a step back from 0 in range: (0 − 1
                    // + 8) % 8 = 7.
                    ControleDaVitrineTv(
                        alvo,
                        indice,
                        vitrine.size,
                        acoes,
                        { passo -> indice = (indice + passo + vitrine.size) % vitrine.size },
                        Modifier.memoriaDeFocoTv("destaque:assistir").entradaDaAreaTv(),
                    )
                } else {
                    // Shown when the showcase has no card at the current index, depending on
                    // whether the catalog is still loading.
                    Text(
                        text = if (catalogo.carregando) "Carregando o catálogo…" else "Nada no catálogo ainda.",
                        style = Tipo.apoio,
                    )
                }
            }
        }
    }
}

// ─── A prévia passa sozinha. ───
// Passa ao próximo destaque quando o vídeo tocou o bastante, quando o carregamento demora demais,
// quando fica parado sem ter tocado, ou quando a prévia para depois de tocar.
@Composable
fun RodizioDaVitrineTv(
    ativo: Boolean,
    indice: Int,
    tamanho: Int,
    estado: EstadoDaPrevia,
    aoPassar: () -> Unit,
) {
    // Updated-state holders let the running loop read the latest preview state and callback
    // without restarting, since only activity, index and size restart it.
    val estadoAtual = rememberUpdatedState(estado)
    val passar = rememberUpdatedState(aoPassar)
    LaunchedEffect(ativo, indice, tamanho) {
        // Nothing rotates outside showcase mode, with fewer than two cards, or when reduced motion
        // is on.
        if (!ativo || tamanho < 2 || Movimento.reduzido) return@LaunchedEffect
        val passo = 250L
        var acumulado = 0L
        var abrindo = 0L
        var parado = 0L
        // Counters start at zero for each index, because any change of index restarts this effect.
        delay(passo)
        while (true) {
            // Each 250 ms tick adds to exactly one counter, by the state seen at that moment.
            when (estadoAtual.value) {
                EstadoDaPrevia.TOCANDO -> acumulado += passo
                EstadoDaPrevia.CARREGANDO -> abrindo += passo
                EstadoDaPrevia.PARADA -> {
                    // A preview that has played and then stopped advances at once, without waiting
                    // for the other limits.
                    if (acumulado > 0L) { passar.value(); return@LaunchedEffect }
                    parado += passo
                }
            }
            // For example, a preview stuck loading reaches 15 000 ms after 60 ticks and advances;
            // 36 ticks with nothing playing reach the 9 000 ms idle limit.
            if (acumulado >= VIDEO_NA_VITRINE_TV_MS || abrindo >= ESPERA_MAXIMA_NA_VITRINE_TV_MS ||
                parado >= PASSAR_SOZINHO_NA_TV_MS
            ) { passar.value(); return@LaunchedEffect }
            delay(passo)
        }
    }
}

// Botão de assistir da vitrine; as setas laterais trocam o destaque e segurar OK abre o menu rápido.
@Composable
fun ControleDaVitrineTv(
    alvo: Cartao,
    indice: Int,
    total: Int,
    acoes: AcoesTv,
    aoTrocar: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Same button for watching and, on long press, the quick menu; the arrow handling is attached
    // to the caller's modifier.
    Row(verticalAlignment = Alignment.CenterVertically) {
        BotaoTv(
            "Assistir",
            { acoes.assistir(alvo) },
            modifier.onPreviewKeyEvent { ev ->
                when {
                    // With a single card, or on key-up, arrows are not consumed and move focus
                    // normally.
                    total < 2 || ev.type != KeyEventType.KeyDown -> false
                    // Left and right are consumed before focus search, so they swap the showcase
                    // card instead of moving focus away from the button.
                    ev.key == Key.DirectionLeft -> { aoTrocar(-1); true }
                    ev.key == Key.DirectionRight -> { aoTrocar(1); true }
                    else -> false
                }
            },
            true,
            { cor -> Icon(Icons.Filled.PlayArrow, contentDescription = null, tint = cor) },
            { acoes.menuRapido(alvo) },
        )
        // The arrow hints, dots and hint text appear only when there is something to rotate
        // through.
        if (total > 1) {
            Spacer(Modifier.width(18.dp))
            Text(
                text = "‹",
                style = Tipo.miudo.copy(color = Cores.texto.copy(alpha = 0.5f), fontSize = 12.sp),
            )
            Spacer(Modifier.width(8.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
                // One dot per card; the current one is wider (22 dp against 8 dp) and fully
                // opaque.
                for (i in 0 until total) {
                    Box(
                        Modifier.height(4.dp).width(if (i == indice) 22.dp else 8.dp).clip(RoundedCornerShape(2.dp))
                            .background(if (i == indice) Cores.texto else Cores.texto.copy(alpha = 0.3f)),
                    )
                }
            }
            Spacer(Modifier.width(8.dp))
            Text(
                text = "›",
                style = Tipo.miudo.copy(color = Cores.texto.copy(alpha = 0.5f), fontSize = 12.sp),
            )
            Spacer(Modifier.width(16.dp))
            Text(
                text = "Segure OK para mais opções",
                style = Tipo.miudo.copy(color = Cores.texto.copy(alpha = 0.55f), fontSize = 13.sp),
            )
        }
    }
}

// Degradê por trás do topo: transparente em cima, quase opaco perto da base, e
// estendido `cauda` abaixo do próprio limite, onde volta a ficar transparente.
fun Modifier.degradeDoTopoTv(faixa: Dp, cauda: Dp = 22.dp): Modifier =
    drawBehind {
        // All stops are fractions of the full height including the tail, since the gradient spans
        // 0 to alturaTotal.
        val pxFaixa = faixa.toPx()
        val pxCauda = cauda.toPx()
        val altura = size.height
        val alturaTotal = altura + pxCauda
        // Maps a distance above the bottom edge to a gradient fraction, clamped so an overlap
        // larger than the height cannot give a negative stop.
        fun corte(distancia: Float) = ((altura - distancia) / alturaTotal).coerceIn(0f, 1f)
        // The rect is taller than the layout by cauda, so the gradient spills past the bottom
        // edge. With a 262 dp header and the default 22 dp tail the near-opaque stop sits at
        // 262/284 ≈ 0.92 and fades to clear over the tail.
        drawRect(
            brush = Brush.verticalGradient(
                colorStops = arrayOf(
                    0.00f to Color.Transparent,
                    corte(1.6f * pxFaixa) to Color.Transparent,
                    corte(0.4f * pxFaixa) to Cores.fundo.copy(alpha = 0.94f),
                    (altura / alturaTotal) to Cores.fundo.copy(alpha = 0.90f),
                    1.00f to Color.Transparent,
                ),
                startY = 0f,
                endY = alturaTotal,
            ),
            size = Size(size.width, alturaTotal),
        )
    }

// Cartão de fileira da TV: OK abre (o canal, se for ao vivo), segurar OK abre o menu rápido e
// Play assiste; o filme visto leva o selo.
@Composable
fun CartaoTv(cartao: Cartao, visto: Boolean, acoes: AcoesTv, conta: Conta?, modifier: Modifier = Modifier) {
    // Live channels use a 170 dp wide cover and on-demand titles 104 dp.
    val aoVivo = cartao.tipo == "live"
    // Focus reaction is supplied through the caller's modifier, so aoFocar here does nothing.
    CapaTv(
        cartao, if (aoVivo) 170.dp else 104.dp,
        aoTocar = { if (aoVivo) acoes.abrirCanal(cartao) else acoes.abrirCartao(cartao) },
        aoSegurar = { if (aoVivo) acoes.detalharCanal(cartao) else acoes.menuRapido(cartao) },
        aoPlay = { acoes.assistir(cartao) },
        aoFocar = {},
        selo = if (visto) ({ SeloRedondoTv(Modifier.align(Alignment.TopEnd), `ComposableSingletons$CatalogoTvKt`.`lambda-2`) }) else null,
        modifier = modifier,
        destacado = true,
        conta = conta,
    )
}

/**
 * Fileira "Continuar assistindo" do Início na TV.
 */
@Composable
fun ContinuarTv(
    continuar: List<ItemHistorico>,
    catalogo: EstadoCatalogo,
    acoes: AcoesTv,
    aoFocar: (Cartao, String?, Float) -> Unit,
) {
        // Row of history entries; focusing one reports its catalog card, label and progress so the
        // header can show them.
        val faixa = EstiloDaFaixa.CONTINUAR
        FileiraTv("Continuar assistindo", estilo = faixa) {
            items(continuar, key = { it.chave }) { historico ->
                val destino = catalogo.porChave[chaveDoCatalogo(historico)]
                ContinuarTv(
                    item = historico,
                    largura = 210.dp,
                    aoTocar = { acoes.retomar(historico) },
                    aoSegurar = { acoes.menuContinuar(historico) },
                    // Sem cartão no catálogo o foco não muda o destaque.
                    aoFocar = {
                        destino?.let { cartao ->
                            aoFocar(cartao, legendaDoContinuar(historico), historico.progresso)
                        }
                    },
                )
            }
        }
}

/**
 * Cartão patrocinado do Início na TV.
 */
@Composable
fun AnuncioDaCasaTv(anuncio: AnuncioDaCasa, sessao: SessaoViewModel) {
        // Start padding matches the row margin so the card lines up with the rows; width capped at
        // 620 dp.
        CartaoPatrocinado(
            anuncio,
            { sessao.tocarAnuncio(anuncio) },
            modifier = Modifier.padding(start = MARGEM_DA_FILEIRA_TV, top = 10.dp, bottom = 10.dp)
                .widthIn(max = 620.dp),
        )
}

// Para os indecisos, no fim do Início: o app escolhe um título.
@Composable
fun IndecisosTv(acoes: AcoesTv) {
    // The action comes straight from AcoesTv, with no state read on this screen.
    BotaoTv(
        "Escolha por mim",
        acoes.escolhaPorMim,
        Modifier.padding(start = MARGEM_DA_FILEIRA_TV, top = 18.dp, bottom = 10.dp),
        conteudo = { cor -> IconeDados(Modifier.size(20.dp), cor) },
    )
}
