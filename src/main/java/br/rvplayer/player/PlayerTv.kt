/*
 * Composables for TV player overlays: a seek bar shown during arrow-key seeking, a bottom "A
 * seguir" panel, and a dialog that lists a series' episodes by season. Both dialogs follow the
 * same steps. They zero the window dim so the video stays visible. They call JanelasTv.abriu on
 * entry and JanelasTv.fechou on exit. They provide a null LocalFocoDeAreaTv and a true
 * LocalDentroDeJanelaTv to their content. Episode cards and rows share SeloTv and
 * BarraDeProgressoTv, and each episode's progress comes from an ItemHistorico looked up by its
 * chave.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider
import kotlin.math.abs

/** Tempo, em ms, até confirmar a busca feita pelas setas. */
const val CONFIRMA_BUSCA_TV_MS: Long = 700

/** Quadros a esperar antes de pôr o foco no painel inferior. */
private const val QUADROS_PARA_FOCAR = 12

/**
 * Barra mostrada enquanto o usuário busca pelas setas: o tempo de destino, a diferença em relação
 * à posição de origem, a duração total e a linha do tempo com os dois pontos.
 */
@Composable
fun BuscaPelasSetasTv(
    alvoMs: Long,
    origemMs: Long,
    duracaoMs: Long,
    modifier: Modifier = Modifier,
) {
    // A negative delta gets the escaped sign and is shown through abs. For example, alvo 60000 and
    // origem 90000 give delta -30000, which is drawn as that sign plus comoRelogio(30000).
    val delta = alvoMs - origemMs
    val sinal = if (delta < 0L) "\u2212" else "+"
    Column(
        modifier
            .fillMaxWidth()
            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = .85f))))
            .padding(start = 48.dp, top = 60.dp, end = 48.dp, bottom = 34.dp),
    ) {
        Row(verticalAlignment = Alignment.Bottom) {
            Text(
                comoRelogio(alvoMs),
                style = Tipo.titulo.copy(color = Color.White, fontSize = 34.sp, fontWeight = FontWeight.SemiBold),
            )
            Spacer(Modifier.width(14.dp))
            Text(
                sinal + comoRelogio(abs(delta)),
                modifier = Modifier.padding(bottom = 5.dp),
                style = Tipo.corpo.copy(color = Cores.acento, fontSize = 18.sp, fontWeight = FontWeight.Medium),
            )
            Spacer(Modifier.weight(1f))
            // When the duration is zero or unknown, the total is left out instead of showing a
            // zero clock.
            if (duracaoMs > 0L) {
                Text(
                    comoRelogio(duracaoMs),
                    modifier = Modifier.padding(bottom = 5.dp),
                    style = Tipo.corpo.copy(color = Color.White.copy(alpha = .7f), fontSize = 16.sp),
                )
            }
        }
        Spacer(Modifier.height(14.dp))
        val acento = Cores.acento
        // Cores.acento is read outside the Canvas lambda, which is not composable, and the lambda
        // captures it from there.
        Canvas(Modifier.fillMaxWidth().height(18.dp)) {
            val meio = size.height / 2f
            val espessura = 5.dp.toPx()
            // Posição horizontal de um instante na linha do tempo.
            fun x(posMs: Long): Float =
                if (duracaoMs > 0L) (posMs.toFloat() / duracaoMs).coerceIn(0f, 1f) * size.width else 0f
            // The layers are drawn in order: the full faint track, the brighter part up to the
            // origin, the accent span from origin to target, and the thumb on top. In a backward
            // seek the accent span runs leftwards over the brighter part.
            drawLine(Color.White.copy(alpha = .25f), Offset(0f, meio), Offset(size.width, meio), espessura, StrokeCap.Round)
            drawLine(Color.White.copy(alpha = .55f), Offset(0f, meio), Offset(x(origemMs), meio), espessura, StrokeCap.Round)
            drawLine(acento, Offset(x(origemMs), meio), Offset(x(alvoMs), meio), espessura, StrokeCap.Round)
            drawCircle(Color.White, 9.dp.toPx(), Offset(x(alvoMs), meio))
        }
    }
}

/** Painel que sobe por baixo do vídeo, num Dialog sem escurecer o que fica atrás. */
@Composable
private fun PainelInferiorTv(
    aoFechar: () -> Unit,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    // Attached to the panel's column below and used once by the delayed focus request at the end.
    val corpo = remember { FocusRequester() }

    // Turning off the platform width lets the panel span the full screen width. Dismissing the
    // dialog calls aoFechar.
    Dialog(
        onDismissRequest = aoFechar,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // A janela do Dialog escurece o que está atrás; sem o zero, o vídeo ficaria escuro.
        val provider = LocalView.current.parent as? DialogWindowProvider
        val window = provider?.window
        SideEffect { window?.setDimAmount(0f) }

        // Keyed on Unit, so abriu runs once when the dialog content enters composition and fechou
        // once when it leaves; each open is paired with one close.
        DisposableEffect(Unit) {
            JanelasTv.abriu()
            onDispose {
                JanelasTv.fechou()
            }
        }

        // Nasce em `false` e passa a `true` logo em seguida, para a entrada ser animada.
        val state = remember { MutableTransitionState(false).apply { targetState = true } }

        // The panel's content sees a null area focus and the inside-a-window flag for as long as
        // the dialog is shown.
        CompositionLocalProvider(
            LocalFocoDeAreaTv provides null,
            LocalDentroDeJanelaTv provides true,
        ) {
            // The box fills the dialog and pins the panel to the bottom edge, and the slide-in
            // starts from the panel's own height.
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.BottomCenter) {
                AnimatedVisibility(
                    visibleState = state,
                    enter = slideInVertically { it } + fadeIn(),
                ) {
                    // The column is one focus group carrying the requester, so corpo.requestFocus
                    // hands focus to a focusable child inside the panel.
                    Column(
                        Modifier
                            .fillMaxWidth()
                            .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = .9f))))
                            .padding(vertical = 24.dp)
                            .focusRequester(corpo)
                            .focusGroup(),
                    ) {
                        conteudo()
                    }
                }
            }
            // The coroutine waits QUADROS_PARA_FOCAR (12) frames before requesting focus. This
            // gives the animated content frames to be composed and placed before the request.
            LaunchedEffect(Unit) {
                repeat(QUADROS_PARA_FOCAR) { withFrameNanos { } }
                corpo.requestFocus()
            }
        }
    }
}

/**
 * O painel "A seguir": o resto da temporada (quando há mais de um episódio) e, abaixo, as seções
 * da ficha do conteúdo.
 */
@Composable
fun ASeguirTv(
    conteudo: Conteudo,
    episodios: List<Episodio>,
    sessao: SessaoViewModel,
    aoTrocarEpisodio: (Episodio) -> Unit,
    aoAbrirCartao: (Cartao) -> Unit,
    aoFechar: () -> Unit,
) {
    // The catalog and the user's title-category lookup come from composition locals and feed the
    // detail sections below.
    val catalogo = LocalCatalogoPorChave.current
    val titulosDeUsuario = LocalCategoriaDoTitulo.current

    val cartao = cartaoDoConteudo(conteudo, catalogo)
    val tipo = cartao.tipo
    // The list is recomputed only when the catalog or the card's type changes. It holds every
    // catalog card of the same type as the current content.
    val doMesmoTipo = remember(catalogo, tipo) {
        catalogo.values.filter { it.tipo == cartao.tipo }
    }
    // Its third argument is the user's category for this content, looked up by its rating key.
    val secoes = lembrarSecoesDaFicha(
        cartao, doMesmoTipo,
        titulosDeUsuario(chaveDaAvaliacao(conteudo)), sessao, catalogo,
    )

    // Os episódios da temporada atual, sem repetidos.
    val temporada = conteudo.temporada
    // distinctBy matters because the LazyRow below uses the episode id as its item key, and
    // LazyRow rejects duplicate keys.
    val daTemporada = remember(episodios, temporada) {
        episodios.filter { it.temporada == conteudo.temporada }.distinctBy { it.id }
    }

    PainelInferiorTv(aoFechar = aoFechar) {
        // The season row is shown only when there is more than one episode to choose between.
        if (daTemporada.size > 1) {
            // indiceAtual is -1 when the playing stream is not in this season, so indice becomes
            // 0. With 5 episodes and the current one at 2, indice is 3. With the current one last,
            // at 4, the clamp keeps indice at 4.
            val indiceAtual = daTemporada.indexOfFirst { it.id == conteudo.streamId }
            // O episódio seguinte ao atual.
            val indice = (indiceAtual + 1).coerceIn(0, daTemporada.lastIndex)
            val feito = sessao.historicoCompleto
            // History is keyed by chave, "series:<episode id>".
            val progressoPor = remember(feito) { feito.associateBy { it.chave } }
            // Abre com um cartão de margem antes do próximo.
            val estado = rememberLazyListState(initialFirstVisibleItemIndex = (indice - 1).coerceAtLeast(0))
            CabecalhoDeFaixa(
                titulo = "Temporada ${conteudo.temporada}",
                estilo = EstiloDaFaixa.COLECAO,
                modifier = Modifier.padding(start = MARGEM_DA_FILEIRA_TV, bottom = 6.dp),
            )
            LazyRow(
                modifier = Modifier.faixaTv(),
                state = estado,
                contentPadding = PaddingValues(horizontal = MARGEM_DA_FILEIRA_TV, vertical = 14.dp),
                horizontalArrangement = Arrangement.spacedBy(18.dp),
            ) {
                // SeguirEpisodiosItem returns an item lambda. It is invoked here with the
                // LazyItemScope and the index. It receives the season list, the next index, the
                // progress map and both callbacks.
                items(daTemporada.size, key = { daTemporada[it].id }) {
                    SeguirEpisodiosItem(daTemporada, conteudo, sessao, progressoPor, daTemporada, indice, aoFechar, aoTrocarEpisodio)(this, it)
                }
            }
        }

        // Uma fileira da ficha quando a temporada aparece acima; duas quando não aparece.
        secoes.take(if (daTemporada.size > 1) 1 else 2).forEach { s ->
            FileiraTv(titulo = s.titulo, estilo = s.tipo.estilo) {
                items(s.itens.size, key = { s.itens[it].chave }) {
                    SeguirCartoesItem(s.itens, s, aoFechar, aoAbrirCartao)(this, it)
                }
            }
        }

        // The message appears only when neither the season row nor any section was drawn above.
        if (daTemporada.size <= 1 && secoes.isEmpty()) {
            Text(
                "Nada a seguir por aqui.",
                modifier = Modifier.padding(start = MARGEM_DA_FILEIRA_TV),
                style = Tipo.corpo.copy(fontSize = 18.sp, color = Color.White.copy(alpha = .7f)),
            )
        }
    }
}

/** Um cartão de episódio da faixa da temporada: capa 16:9 com selo e progresso, número e título. */
@Composable
fun CartaoDeEpisodioTv(
    episodio: Episodio,
    atual: Boolean,
    concluido: Boolean,
    item: ItemHistorico?,
    largura: Dp,
    modifier: Modifier = Modifier,
    aoClicar: () -> Unit,
) {
    // Set through focoTv's callback, it switches both the card background and the text tint
    // between the focused and idle colors.
    var focado by remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(12.dp)
    val fonte = remember { MutableInteractionSource() }
    val tinta = if (focado) AcesoTv.conteudo else Color.White
    Column(
        modifier
            .width(largura)
            .focoTv(forma = forma, emFoco = { focado = it })
            .clip(forma)
            .background(if (focado) AcesoTv.fundo else Color.White.copy(alpha = .06f))
            .clickable(
                interactionSource = fonte,
                indication = null,
                onClick = aoClicar,
            ),
    ) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(Color.White.copy(alpha = .08f)),
            contentAlignment = Alignment.TopStart,
        ) {
            // The cover is drawn first. The badge and progress strip follow in the same Box, so
            // they sit on top of it.
            CapaCarregando(episodio.capa, episodio.titulo, Modifier.fillMaxSize())
            if (atual) {
                SeloTv("Assistindo", Modifier.align(Alignment.TopStart).padding(8.dp))
            }
            BarraDeProgressoTv(item, concluido, Modifier.align(Alignment.BottomCenter))
        }
        Column(Modifier.padding(horizontal = 12.dp, vertical = 10.dp)) {
            Text(
                rotuloCurtoDeEpisodio(episodio.numero),
                style = Tipo.corpo.copy(color = tinta, fontSize = 16.sp, fontWeight = FontWeight.SemiBold),
                maxLines = 1,
            )
            // Sem título útil, mostra a duração.
            Text(
                tituloUtilDeEpisodio(episodio.titulo, episodio.numero) ?: episodio.duracao.orEmpty(),
                style = Tipo.miudo.copy(color = tinta.copy(alpha = .7f), fontSize = 14.sp),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Selo em maiúsculas sobre fundo de acento. */
@Composable
private fun SeloTv(texto: String, modifier: Modifier = Modifier) {
    // Clip, background and padding are applied in that order, so the accent fill gets rounded
    // corners and the text keeps its inset.
    Text(
        texto.uppercase(),
        modifier = modifier
            .clip(RoundedCornerShape(6.dp))
            .background(Cores.acento)
            .padding(horizontal = 8.dp, vertical = 3.dp),
        style = Tipo.miudo.copy(
            fontSize = 11.sp, fontWeight = FontWeight.SemiBold,
            letterSpacing = 1.sp, color = Cores.fundo,
        ),
    )
}

/**
 * Filete de progresso na borda inferior da capa: cheio quando concluído, proporcional à posição
 * quando em curso e ausente quando não há progresso.
 */
@Composable
private fun BarraDeProgressoTv(
    item: ItemHistorico?,
    concluido: Boolean,
    modifier: Modifier = Modifier,
) {
    // A completion flag from either source wins and fills the strip. Otherwise, with posMs 30000
    // and duracaoMs 120000, fraca is 0.25. A missing item or a zero duration gives 0.
    val fraca = when {
        concluido || item?.concluido == true -> 1f
        item == null || item.duracaoMs <= 0L -> 0f
        else -> (item.posMs.toFloat() / item.duracaoMs).coerceIn(0f, 1f)
    }
    // Nothing is laid out at all when there is no progress, so unwatched covers show no empty
    // track.
    if (fraca <= 0f) return
    Box(
        modifier
            .fillMaxWidth()
            .height(4.dp)
            .background(Color.White.copy(alpha = .30f)),
        contentAlignment = Alignment.TopStart,
    ) {
        // The accent fill takes fraca of the track width over the full 4dp height of the faint
        // track.
        Box(
            Modifier
                .fillMaxHeight()
                .fillMaxWidth(fraca)
                .background(Cores.acento),
        )
    }
}

/**
 * A lista de episódios de uma série, com as temporadas à esquerda e os episódios da temporada
 * escolhida ao lado, num Dialog por cima do vídeo.
 */
@Composable
fun EpisodiosTv(
    tituloDaSerie: String,
    episodios: List<Episodio>,
    /** A chave do episódio que está no ar. */
    atual: String?,
    /** Chaves `series:<id>` dos episódios já concluídos. */
    concluidos: Set<String>,
    /** Histórico, para a barra de progresso de cada episódio. */
    historico: List<ItemHistorico>,
    aoEscolher: (Episodio) -> Unit,
    aoFechar: () -> Unit,
    /** Quando verdadeiro, escolher o episódio atual também o envia a `aoEscolher`. */
    sempreEscolher: Boolean = false,
) {
    // The seasons are listed once per episode list, deduplicated and in ascending order, for the
    // column on the left.
    val temporadas = remember(episodios) {
        episodios.map { it.temporada }.distinct().sorted()
    }
    // Abre na temporada do episódio atual; sem ele, na primeira.
    val temAtual = episodios.firstOrNull { it.id == atual }
    // For example, if the current episode is in season 2, the list opens there. With no match it
    // opens at the lowest season, and with an empty list at season 1.
    val iniciarTemp = temAtual?.temporada ?: temporadas.firstOrNull() ?: 1
    // Because it is keyed only on episodios, a season the user picks survives recomposition. The
    // list resets to iniciarTemp only when a new episode list arrives.
    val temporada = remember(episodios) { mutableIntStateOf(iniciarTemp) }
    // Reading intValue in the key means picking another season refilters the list. distinctBy
    // removes repeated ids within it.
    val daTemporada = remember(episodios, temporada.intValue) {
        episodios.filter { it.temporada == temporada.intValue }.distinctBy { it.id }
    }
    // History is keyed by chave, "series:<episode id>".
    val feito = remember(historico) { historico.associateBy { it.chave } }
    // indiceAtual is -1 when the current episode is not in the shown season, and the initial
    // scroll then clamps to the top.
    val indiceAtual = daTemporada.indexOfFirst { it.id == atual }
    val rolagem = rememberLazyListState(initialFirstVisibleItemIndex = indiceAtual.coerceAtLeast(0))
    // The same dialog setup as PainelInferiorTv: full width, no dim, and paired JanelasTv calls.
    Dialog(
        onDismissRequest = aoFechar,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // Ver o `PainelInferiorTv`: sem o zero, o vídeo escurece.
        val provider = LocalView.current.parent as? DialogWindowProvider
        val window = provider?.window
        SideEffect {
            window?.setDimAmount(0f)
        }

        DisposableEffect(Unit) {
            JanelasTv.abriu()
            onDispose { JanelasTv.fechou() }
        }

        CompositionLocalProvider(
            LocalFocoDeAreaTv provides null,
            LocalDentroDeJanelaTv provides true,
        ) {
            // The composable receives the season state itself, so it can change the selected
            // season, together with the filtered list, the progress map and both callbacks.
            EpisodiosTvConteudo(
                rolagem, daTemporada, atual.orEmpty(), concluidos, feito, indiceAtual, aoFechar, sempreEscolher,
                aoEscolher, tituloDaSerie, episodios, temporadas, temporada,
            )
        }
    }
}

/** Uma temporada da coluna: focar já a escolhe; o OK também. */
@Composable
fun ItemDeTemporadaTv(titulo: String, atual: Boolean, aoSubir: () -> Unit) {
    var focado by remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(10.dp)
    // The text is bold when the season is selected or focused. The tint gives focus priority over
    // selection, and other seasons are dimmed to 55% white.
    val peso = if (atual || focado) FontWeight.SemiBold else FontWeight.Normal
    val tinta = when {
        focado -> AcesoTv.conteudo
        atual -> Color.White
        else -> Color.White.copy(alpha = .55f)
    }
    val source = remember { MutableInteractionSource() }
    Text(
        titulo,
        Modifier
            .fillMaxWidth()
            .onFocusChanged { if (it.isFocused) aoSubir() }
            .focoTv(forma = forma, emFoco = { focado = it })
            .clip(forma)
            .background(if (focado) AcesoTv.fundo else Color.Transparent)
            .clickable(interactionSource = source, indication = null, onClick = aoSubir)
            .padding(horizontal = 14.dp, vertical = 10.dp),
        style = Tipo.corpo.copy(color = tinta, fontSize = 18.sp, fontWeight = peso),
    )
}

/** Um episódio da lista, em linha: capa à esquerda, título e duração ao lado. */
@Composable
fun LinhaDeEpisodioTv(
    episodio: Episodio,
    atual: Boolean,
    concluido: Boolean,
    /** O registro do histórico (se houver) — dele sai a barra de progresso. */
    item: ItemHistorico?,
    modifier: Modifier = Modifier,
    aoClicar: () -> Unit,
) {
    var focado by remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(14.dp)
    val fonte = remember { MutableInteractionSource() }
    // Unlike the cards, the focused row only gets a light translucent background. The cover
    // carries the stronger focus ring.
    Row(
        modifier
            .fillMaxWidth()
            .focoTv(forma = forma, emFoco = { focado = it })
            .clip(forma)
            .background(if (focado) Color.White.copy(alpha = .14f) else Color.Transparent)
            .clickable(
                interactionSource = fonte,
                indication = null,
                onClick = aoClicar,
            )
            .padding(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier
                .width(230.dp)
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(10.dp))
                .background(Color.White.copy(alpha = .08f))
                .then(if (focado) Modifier.anelDeFocoTv(RoundedCornerShape(10.dp)) else Modifier),
            contentAlignment = Alignment.TopStart,
        ) {
            CapaCarregando(episodio.capa, episodio.titulo, Modifier.fillMaxSize())
            if (atual) {
                SeloTv(
                    "Assistindo",
                    Modifier
                        .align(Alignment.TopStart)
                        .padding(8.dp),
                )
            }
            BarraDeProgressoTv(item, concluido, Modifier.align(Alignment.BottomCenter))
        }
        Spacer(Modifier.width(20.dp))
        Column(Modifier.weight(1f)) {
            // Episode 3 with no useful title reads "3. " followed by the short label from
            // rotuloCurtoDeEpisodio(3).
            Text(
                "${episodio.numero}. " +
                    (tituloUtilDeEpisodio(episodio.titulo, episodio.numero) ?: rotuloCurtoDeEpisodio(episodio.numero)),
                style = Tipo.corpo.copy(
                    color = if (atual) Cores.acento else Color.White,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
                maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(6.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                episodio.duracao?.let {
                    Text(
                        it,
                        style = Tipo.miudo.copy(color = Color.White.copy(alpha = .6f), fontSize = 15.sp),
                    )
                }
                // The watched mark is hidden on the episode that is playing, which shows its badge
                // instead. The gap before it appears only when a duration text precedes it.
                if (concluido && !atual) {
                    if (episodio.duracao != null) Spacer(Modifier.width(12.dp))
                    IconeCheck(Modifier.size(15.dp), Color.White.copy(alpha = .6f))
                    Spacer(Modifier.width(5.dp))
                    Text(
                        "Assistido",
                        style = Tipo.miudo.copy(color = Color.White.copy(alpha = .6f), fontSize = 15.sp),
                    )
                }
            }
        }
    }
}

/** Anel branco desenhado por cima do conteúdo, no contorno da forma. */
private fun Modifier.anelDeFocoTv(forma: Shape): Modifier = then(
    Modifier.drawWithContent {
        // The content is drawn first, so the ring lies over the cover image rather than under it.
        drawContent()
        // A 3dp ring is wanted, so the stroke is 6dp wide. It is centered on the outline, and the
        // outer 3dp is cut off by the clip applied before this modifier.
        drawOutline(
            outline = forma.createOutline(size, layoutDirection, this),
            color = Color.White,
            // O traço é centrado no contorno e a capa é recortada, então só metade aparece.
            style = Stroke(3.dp.toPx() * 2),
        )
    },
)
