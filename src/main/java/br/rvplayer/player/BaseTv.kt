package br.rvplayer.player

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.foundation.background
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.Border
import androidx.tv.material3.CardDefaults
import androidx.tv.material3.Card
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Glow
import androidx.tv.material3.MaterialTheme
import androidx.tv.material3.Surface
import androidx.tv.material3.darkColorScheme
import kotlinx.coroutines.delay

/**
 * This is the second wait. The video enters at least 150 + 350 = 500 ms after the card opens, plus
 * however long the detail fetch takes.
 */
private val ESPERA_DO_VIDEO_NO_CARD_MS = 350L

// Margem lateral das fileiras e o recuo que a moldura de foco usa pra escapar dele.
internal val MARGEM_DA_FILEIRA_TV = 20.dp
/**
 * The recess is 48dp - 20dp = 28dp. Margin plus recess equals the 48dp end padding of the row.
 */
internal val RECUO_DAS_FILEIRAS_TV = 48.dp - MARGEM_DA_FILEIRA_TV

// Arredondamento padrão dos cartões da TV.
internal val FORMA_CARTAO_TV = RoundedCornerShape(12.dp)

@Composable
fun TemaTv(conteudo: @Composable () -> Unit) {
    val esquema = darkColorScheme(
        primary = Cores.acento,
        onPrimary = Cores.fundo,
        background = Cores.fundo,
        onBackground = Cores.texto,
        surface = Cores.superficie,
        onSurface = Cores.texto,
        surfaceVariant = Cores.elevada,
        onSurfaceVariant = Cores.fraco,
        border = Cores.linha2,
    )
    // Every TV component inside the theme loses the default click indication, not just cards.
    MaterialTheme(colorScheme = esquema) {
        // Sem a indicação padrão de clique nos componentes da TV.
        CompositionLocalProvider(LocalIndication provides SemIndicacaoNaTv, conteudo)
    }
}

// Registra o cartão na área de foco e guarda qual foi focado por último.
@Composable
fun Modifier.memoriaDeFocoTv(chave: String, aoFocar: () -> Unit = {}): Modifier {
    // Null outside a focus area. In that case the card only gets a FocusRequester and nothing is
    // remembered.
    val foco = LocalFocoDeAreaTv.current
    val solicitador = remember { FocusRequester() }
    // Holds the latest aoFocar, so the focus listener calls the current callback without
    // rebuilding the modifier.
    val aoFocarAtual by rememberUpdatedState(aoFocar)
    // Keyed on the key as well, so a card whose key changes re-registers under the new one.
    DisposableEffect(foco, chave, solicitador) {
        foco?.alvos?.put(chave, solicitador)
        // Removes the entry only if it still points to this requester. Another card may have
        // registered the same key since, and removing it here would erase that card's focus
        // target.
        onDispose { if (foco?.alvos?.get(chave) === solicitador) foco?.alvos?.remove(chave) }
    }
    return this
        .focusRequester(solicitador)
        .onFocusChanged {
            // hasFocus is also true when a child holds the focus.
            if (it.hasFocus) {
                // All three fields are set together, so they always name the same card.
                foco?.atual = solicitador
                foco?.idAtual = chave
                foco?.chave?.value = chave
                aoFocarAtual()
            }
        }
}

// Cartão da TV: foco com zoom e sombra; Play/Pause do controle chama aoPlay.
@Composable
fun CartaoTv(
    chave: String, aoTocar: () -> Unit, modifier: Modifier = Modifier, aoSegurar: (() -> Unit)? = null,
    aoPlay: (() -> Unit)? = null,
    aoFocar: () -> Unit = {},
    destacado: Boolean = true,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    // The key handler is added only when aoPlay is given. Otherwise play keys go on to other
    // handlers.
    val aocupado = modifier
        .memoriaDeFocoTv(chave, aoFocar)
        .then(
            if (aoPlay == null) Modifier else Modifier.onKeyEvent { evento ->
                val tecla = evento.key
                // Only KeyDown of the play keys is consumed; the matching KeyUp and every other
                // key return false. This lets the Card still handle the OK click.
                if (evento.type == KeyEventType.KeyDown &&
                    (tecla == Key.MediaPlayPause || tecla == Key.MediaPlay)
                ) {
                    aoPlay()
                    true
                } else {
                    false
                }
            }
        )
    // Focus is shown only by scale, border and glow. The container color never changes.
    Card(
        onClick = aoTocar, modifier = aocupado, onLongClick = aoSegurar,
        shape = CardDefaults.shape(shape = FORMA_CARTAO_TV),
        // Mesma cor no foco e fora dele: o destaque fica com o zoom e a sombra.
        colors = CardDefaults.colors(containerColor = Cores.elevada, focusedContainerColor = Cores.elevada),
        // Zoom no foco só com destaque e sem movimento reduzido.
        scale = CardDefaults.scale(focusedScale = if (Movimento.reduzido || !destacado) 1f else 1.10f),
        // Com movimento reduzido, o foco ganha uma borda branca no lugar do zoom.
        border = if (Movimento.reduzido) CardDefaults.border(
            focusedBorder = Border(BorderStroke(2.dp, Color.White.copy(alpha = 0.8f)), shape = FORMA_CARTAO_TV),
        ) else CardDefaults.border(Border.None, Border.None, Border.None),
        glow = CardDefaults.glow(focusedGlow = Glow(Color.Black.copy(alpha = 0.75f), 22.dp)),
        content = conteudo,
    )
}

// Capa de filme/série na TV. Com destaque, focar um filme ou série expande o cartão para a prévia.
@Composable
fun CapaTv(
    cartao: Cartao, largura: Dp,
    aoTocar: () -> Unit, aoSegurar: (() -> Unit)?, aoPlay: (() -> Unit)?,
    aoFocar: () -> Unit,
    /** Chave da memória de foco. */
    chave: String = cartao.chave,
    selo: (@Composable BoxScope.() -> Unit)? = null,
    modifier: Modifier = Modifier,
    // Destaque: zoom no foco e prévia expandida.
    destacado: Boolean = false,
    conta: Conta? = null,
) {
    // Any type other than "live" is treated as a movie or series.
    val filme = cartao.tipo != "live"
    val expande = destacado && filme && !Movimento.reduzido
    val aberta = remember { mutableStateOf(false) }
    // A 2:3 poster is 1.5 times as tall as it is wide. For example, width 120dp gives height
    // 180dp, and when open the width becomes 180 × 16 / 9 = 320dp.
    val alturaDaCapa = largura * 1.5f
    // Aberta, a capa ganha largura de prévia panorâmica (16:9) sobre a altura do cartaz.
    val larguraExpandida = if (expande && aberta.value) alturaDaCapa * 16f / 9f else largura
    // Animates between the poster width and the open width over 240 ms.
    val larguraAnimada by animateDpAsState(
        targetValue = larguraExpandida,
        animationSpec = tween(240, easing = FastOutSlowInEasing),
        label = "larguraDaCapa",
    )
    // isFocused drives the expansion. destacado is set to !expande, so a card that widens does not
    // also zoom.
    CartaoTv(chave, aoTocar, modifier.width(larguraAnimada).onFocusChanged { aberta.value = it.isFocused }, aoSegurar, aoPlay, aoFocar, destacado = !expande) {
        if (expande) {
            CapaAbertaTv(cartao, conta, aberta.value, alturaDaCapa, selo)
        } else {
            // Pôster em 2:3; canal ao vivo em 16:9.
            Box(
                Modifier
                    .fillMaxWidth()
                    .aspectRatio(if (filme) 2f / 3f else 16f / 9f),
                contentAlignment = Alignment.TopStart,
            ) {
                // Canal ao vivo: logo inteiro com margem; pôster cortado para preencher.
                CapaCarregando(
                    cartao.capa,
                    cartao.nome,
                    Modifier.fillMaxSize().then(if (filme) Modifier else Modifier.padding(14.dp)),
                    if (filme) ContentScale.Crop else ContentScale.Fit,
                )
                // Sem capa, o nome substitui o ícone para o escuro não virar bloco morto.
                if (cartao.capa.isNullOrBlank()) {
                    // Drawn over the loading image so the tile is not left blank.
                    Text(
                        cartao.nome, Modifier.align(Alignment.Center).padding(10.dp),
                        style = Tipo.corpo.copy(fontWeight = FontWeight.SemiBold, fontSize = 15.sp),
                        maxLines = 4, overflow = TextOverflow.Ellipsis,
                    )
                }
                selo?.invoke(this)
            }
        }
    }
}

// Prévia na TV: o cartaz continua montado e faz cross-fade para a capa deitada enquanto o mesmo
// card ganha largura.
@Composable
private fun CapaAbertaTv(cartao: Cartao, conta: Conta?, aberta: Boolean, altura: Dp, selo: (@Composable BoxScope.() -> Unit)?) {
    // Só lê o cache; a busca acontece no efeito abaixo.
    val cache = CacheDeDetalhes.de(cartao.chave)
    // Estado por item: recomeça quando o cartão muda.
    val podeVideo = remember(cartao.chave) { mutableStateOf(false) }
    // Keyed on the item key, so a reused slot does not carry over another item's trailer state.
    val estadoDoTrailer = remember(cartao.chave) { mutableStateOf(EstadoDaPrevia.PARADA) }
    // The effect restarts when aberta or the item changes, which cancels any pending delay.
    // podeVideo is cleared first, so losing focus removes the video at once. A close during either
    // delay never reaches the final assignment.
    LaunchedEffect(aberta, cartao.chave) {
        podeVideo.value = false
        if (!aberta) return@LaunchedEffect
        // Espera curta antes de buscar o detalhe; o vídeo só entra depois de outra espera.
        delay(150)
        CacheDeDetalhes.garantir(conta, cartao)
        delay(ESPERA_DO_VIDEO_NO_CARD_MS)
        podeVideo.value = true
    }

    // Cross-fade: cartaz some, capa deitada entra.
    val revelacao by animateFloatAsState(
        targetValue = if (aberta) 1f else 0f,
        animationSpec = tween(durationMillis = 240),
        label = "aberturaDaCapa",
    )

    Box(Modifier.fillMaxWidth().height(altura), contentAlignment = Alignment.TopStart) {
        // Por baixo, o cartaz some conforme a prévia aparece.
        CapaCarregando(
            cartao.capa, cartao.nome,
            Modifier.fillMaxSize().graphicsLayer { alpha = 1f - revelacao },
            ContentScale.Crop,
        )
        // Sem capa, o nome substitui o ícone para o escuro não virar bloco morto.
        if (cartao.capa.isNullOrBlank() && revelacao < 0.5f) {
            Text(
                cartao.nome, Modifier.align(Alignment.Center).padding(10.dp),
                style = Tipo.corpo.copy(fontWeight = FontWeight.SemiBold, fontSize = 15.sp),
                maxLines = 4, overflow = TextOverflow.Ellipsis,
            )
        }
        // When fully closed, the preview layer is not composed, so no image or video is loaded for
        // it.
        if (revelacao > 0f) {
            Box(Modifier.fillMaxSize().graphicsLayer { alpha = revelacao }, contentAlignment = Alignment.TopStart) {
                // Fundo: capa deitada do detalhe (ou a capa do cartão).
                ImagemDeitada(fundosDe(cache, cartao.capa), cartao.nome, Modifier.fillMaxSize(), false)
                if (podeVideo.value) {
                    // Prévia em vídeo por cima do fundo.
                    CamadaDeVideo(cartao, conta, true, Modifier.fillMaxSize()) { estadoDoTrailer.value = it }
                }
                // Gradiente lateral: escurece onde o texto está para ele não brigar com a prévia.
                Box(
                    Modifier.fillMaxSize().background(
                        Brush.horizontalGradient(
                            0f to Color.Black.copy(alpha = 0.88f),
                            0.42f to Color.Black.copy(alpha = 0.55f),
                            0.70f to Color.Transparent,
                        ),
                    ),
                )
                // Texto ancorado embaixo à esquerda, sobre o gradiente escuro.
                Column(
                    Modifier.align(Alignment.BottomStart).fillMaxWidth(0.60f).padding(12.dp),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        cartao.nome,
                        style = Tipo.corpo.copy(color = Color.White, fontWeight = FontWeight.Bold, fontSize = 15.sp, lineHeight = 18.sp),
                        maxLines = 2, overflow = TextOverflow.Ellipsis,
                    )
                    // Joins only the non-null fields. With no cache, or with all three fields
                    // null, the string is empty and both the spacer and the line are skipped.
                    val meta = listOfNotNull(cache?.ano, cache?.duracao, cache?.nota?.let { "★ $it" })
                        .joinToString("  ·  ")
                    if (meta.isNotEmpty()) {
                        Spacer(Modifier.height(4.dp))
                        Text(meta, style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp), maxLines = 1)
                    }
                }
                // Girando enquanto o trailer carrega ou, com o vídeo liberado, o detalhe ainda não chegou.
                if (aberta && (estadoDoTrailer.value == EstadoDaPrevia.CARREGANDO || (podeVideo.value && estadoDoTrailer.value == EstadoDaPrevia.PARADA && cache == null))) {
                    // This shows only while the card is open. A closed card never shows the
                    // spinner.
                    Girando(Modifier.align(Alignment.TopEnd).padding(9.dp).size(12.dp), Color.White.copy(alpha = 0.8f))
                }
            }
        }
        // Drawn last so the badge stays above both cross-fade layers.
        selo?.invoke(this)
    }
}

@Composable
fun ContinuarTv(
    item: ItemHistorico, largura: Dp,
    aoTocar: () -> Unit, aoSegurar: () -> Unit, aoFocar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val porChave = LocalCatalogoPorChave.current
    // The key prefix keeps this entry apart from a catalog card of the same item, so the two never
    // share a focus-memory slot. Play on the remote does the same as a click.
    CartaoTv(
        "continuar:${item.chave}", aoTocar, modifier.width(largura),
        aoSegurar = aoSegurar, aoPlay = aoTocar, aoFocar = aoFocar,
    ) {
        Box(Modifier.fillMaxWidth().aspectRatio(16f / 9f), contentAlignment = Alignment.TopStart) {
            ImagemDeitada(lembrarCapasDe(item), item.serieNome.ifEmpty { item.titulo }, Modifier.fillMaxSize())
            // Escurece a metade de baixo para o texto branco.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(0.55f to Color.Transparent, 1f to Color.Black.copy(alpha = 0.75f)),
                ),
            )
            Column(
                Modifier.align(Alignment.BottomStart).padding(10.dp).fillMaxWidth(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    item.serieNome.ifEmpty { item.titulo },
                    style = Tipo.corpo.copy(color = Color.White, fontWeight = FontWeight.SemiBold, fontSize = 14.sp),
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Text(
                    legendaDoContinuar(item),
                    style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.8f), fontSize = 11.sp),
                    maxLines = 1, overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(6.dp))
                // Progresso: trilho fino de borda a borda.
                Box(
                    Modifier.fillMaxWidth().height(3.dp).clip(RoundedCornerShape(2.dp))
                        .background(Color.White.copy(alpha = 0.25f)),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The width is a fraction of the track; for example, progresso 0.4 fills 40%
                    // of it.
                    Box(
                        Modifier.fillMaxWidth(item.progresso).fillMaxHeight()
                            .background(Cores.acento),
                    )
                }
            }
        }
    }
}

// Fileira da TV: título e uma faixa rolável de cartões focáveis.
@Composable
fun FileiraTv(
    titulo: String, modifier: Modifier = Modifier,
    estilo: EstiloDaFaixa = EstiloDaFaixa.COLECAO,
    conteudo: LazyListScope.() -> Unit,
) {
    // True while any card in the row holds focus, not just the row itself.
    val acesa = remember { mutableStateOf(false) }
    val estado = rememberLazyListState()
    Column(
        modifier.surgirAoEntrar().onFocusChanged { acesa.value = it.hasFocus },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // O cabeçalho fica mais claro enquanto a fileira tem o foco.
        CabecalhoDeFaixa(
            titulo, estilo,
            Modifier.padding(start = MARGEM_DA_FILEIRA_TV, bottom = 2.dp).graphicsLayer { alpha = if (acesa.value) 1f else 0.72f },
        )
        // The faded edges are 12 + 20 = 32dp wide, covering the side margin and a little of the
        // first card.
        LazyRow(
            Modifier.faixaTv().esmaecerPontas(estado, 12.dp + MARGEM_DA_FILEIRA_TV, true),
            estado,
            // Respiro final maior que o inicial.
            contentPadding = PaddingValues(start = MARGEM_DA_FILEIRA_TV, end = 48.dp, top = 14.dp, bottom = 24.dp),
            horizontalArrangement = Arrangement.spacedBy(14.dp),
            content = conteudo,
        )
    }
}

// Botão comum da TV: no foco escala e fica branco com texto preto.
// O ícone recebe a cor do texto pelo `conteudo`.
@Composable
fun BotaoTv(
    texto: String, aoTocar: () -> Unit, modifier: Modifier = Modifier,
    primario: Boolean = false,
    // Recebe a cor atual do texto.
    conteudo: (@Composable (Color) -> Unit)? = null,
    aoSegurar: (() -> Unit)? = null,
) {
    // Tracked separately because the explicit color below needs to know the focus state.
    val focado = remember { mutableStateOf(false) }
    Surface(
        onClick = aoTocar,
        onLongClick = aoSegurar,
        modifier = modifier.onFocusChanged { focado.value = it.isFocused },
        shape = ClickableSurfaceDefaults.shape(shape = RoundedCornerShape(26.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (primario) Cores.acento else Color.White.copy(alpha = 0.12f),
            contentColor = if (primario) Cores.fundo else Color.White,
            focusedContainerColor = Color.White, focusedContentColor = Color.Black,
        ),
        // Escala o botão ao focar.
        scale = ClickableSurfaceDefaults.scale(
            focusedScale = if (Movimento.reduzido) 1.0f else 1.06f,
        ),
    ) {
        // The text and icon color is chosen here, not taken from the Surface content color. The
        // focused value must stay in sync with focusedContentColor.
        val cor = when {
            focado.value -> Color.Black
            primario -> Cores.fundo
            else -> Color.White
        }
        Row(
            Modifier.padding(horizontal = 22.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            conteudo?.invoke(cor)
            Text(texto, style = Tipo.corpo.copy(color = cor, fontWeight = FontWeight.SemiBold), maxLines = 1)
        }
    }
}

// Selo redondo sobre o cartaz.
@Composable
fun SeloRedondoTv(modifier: Modifier = Modifier, conteudo: @Composable () -> Unit) {
    Box(
        modifier
            .padding(6.dp).size(22.dp).clip(CircleShape)
            .background(Color.Black.copy(alpha = 0.6f)),
        contentAlignment = Alignment.Center,
    ) { conteudo() }
}

// Esmaece o topo do conteúdo: DstIn aplica um gradiente de transparente a opaco na altura dada.
internal fun Modifier.esmaecerTopo(altura: Dp = 28.dp): Modifier = this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        // The content is drawn first so that DstIn keeps it only where the gradient is opaque. The
        // offscreen layer above limits the blend to this content; without it the mask would also
        // cut into whatever is drawn behind.
        drawContent()
        // Limita a fração entre 0 e 1.
        val degrau = (altura.toPx() / size.height).coerceIn(0f, 1f)
        drawRect(
            brush = Brush.verticalGradient(
                0f to Color.Transparent, degrau to Color.Black,
            ),
            blendMode = BlendMode.DstIn,
        )
    }
