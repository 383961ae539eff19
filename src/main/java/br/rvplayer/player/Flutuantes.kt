package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.VectorConverter
import androidx.compose.animation.core.spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.OpenInFull
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.util.VelocityTracker
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlin.math.roundToInt
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Segundos de velocidade projetados à frente do centro ao escolher o canto de um arremesso.
private const val PROJECAO_DO_ARREMESSO_S = 0.18f

// Velocidade horizontal (px/s) a partir da qual um arremesso perto da borda tira o item da tela.
private const val VELOCIDADE_PARA_FORA = 2200f

/** Canto superior esquerdo de um item de [tamanho] encostado no [canto] da [area]. */
fun posicaoDoCanto(canto: Canto, area: AreaFlutuante, tamanho: Size): Offset {
    // A left corner aligns the left edge with area.esquerda. A right corner aligns the right edge
    // with area.direita, so x = direita - width. Vertically, a bottom corner aligns the bottom
    // edge with area.base, and a top corner uses area.topo.
    val x = if (canto.aEsquerda) area.esquerda else area.direita - tamanho.width
    val y = if (canto.embaixo) area.base - tamanho.height else area.topo
    return Offset(x, y)
}

/** Canto da [area] em que cai o [centro] projetado adiante pela [velocidade]. */
fun cantoMaisProximo(centro: Offset, velocidade: Offset, area: AreaFlutuante): Canto {
    // At 2000 px/s this looks 360 px ahead of the center, so a quick flick can land in the far
    // corner even after a short drag.
    val projetado = centro + velocidade * PROJECAO_DO_ARREMESSO_S
    val meioX = (area.esquerda + area.direita) / 2f
    val meioY = (area.topo + area.base) / 2f
    // A projected point exactly on the midline goes to the right-hand corner horizontally and to
    // the top corner vertically.
    return Canto.de((projetado.x < meioX), (projetado.y > meioY))
}

/** Largura do mini-player: 45% da tela, entre 160dp e 240dp. */
fun larguraDoMini(larguraDaTela: Dp): Dp = (larguraDaTela * 0.45f).coerceIn(160.dp, 240.dp)

/** Camada que posiciona o mini-player flutuante sobre a tela. */
@Composable
fun CamadaFlutuante(
    player: PlayerViewModel,
    cantos: CantosDosFlutuantes,
    barraVisivel: Boolean,
    mostrarMini: Boolean,
    aoRestaurar: () -> Unit,
) {
    val density = LocalDensity.current
    val topoSistema = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val baseSistema = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
    val transicao = LocalTransicaoDoPlayer.current
    val conteudo = player.conteudo

    // A vaga do mini só ocupa o canto enquanto o player está em tela cheia, com conteúdo e
    // com uma transição disponível.
    val miniAtivo = LocalVagaDoMini.current && !player.minimizado && conteudo != null && transicao != null

    // O mini-player propriamente dito aparece quando o player está minimizado.
    val expandidaVisivel = mostrarMini && player.minimizado && conteudo != null

    BoxWithConstraints(Modifier.fillMaxSize()) {
        // Limites, em pixels, dentro dos quais os itens flutuantes podem pousar.
        val area = with(density) {
            // Top leaves the status bar plus 64dp clear. Bottom leaves the navigation bar plus
            // either the bar space and 4dp, or 12dp when the bar is hidden.
            AreaFlutuante(
                esquerda = 12.dp.toPx(),
                topo = (topoSistema + 64.dp).toPx(),
                direita = maxWidth.toPx() - 12.dp.toPx(),
                base = maxHeight.toPx() -
                        (baseSistema + if (barraVisivel) ESPACO_DA_BARRA + 4.dp else 12.dp).toPx(),
            )
        }
        val larguraMini = larguraDoMini(maxWidth)
        // The height is 16:9 of the width. A 400dp screen gives a width of 180dp and a height of
        // 101.25dp.
        val tamanho = with(density) { Size(larguraMini.toPx(), (larguraMini * 9f / 16f).toPx()) }
        val larguraTelaPx = with(density) { maxWidth.toPx() }

        // Reserva, fixa no canto do mini, o lugar que ele ocupará.
        if (miniAtivo) {
            // This copy is not draggable and only holds the spot. It has the same size as the
            // mini-player, so the player's transition has a fixed target in the corner.
            Flutuante(
                cantos.mini, area, tamanho, arrastavel = false,
            ) {
                CamadaFlutuanteBox(larguraMini, transicao)
            }
        }

        // Sem fade quando a transição do player já cuida da entrada ou da saída.
        AnimatedVisibility(
            visible = expandidaVisivel,
            enter = if (transicao?.entregandoAoMini == true) EnterTransition.None else fadeIn(Movimento.entrada()),
            exit = if (transicao?.expandindo == true) ExitTransition.None else fadeOut(Movimento.saida()),
        ) {
            CamadaFlutuanteVisibility(cantos, area, tamanho, player, larguraTelaPx, transicao, larguraMini, aoRestaurar)
        }
    }
}

@Composable
private fun AnimatedVisibilityScope.CamadaFlutuanteVisibility(
    cantos: CantosDosFlutuantes,
    area: AreaFlutuante,
    tamanhoDoMini: Size,
    player: PlayerViewModel,
    larguraDaTelaPx: Float,
    transicao: TransicaoDoPlayer?,
    largura: Dp,
    aoRestaurar: () -> Unit,
) {
    // Starts at the stored mini corner, saves each new pinned corner through moverMini, and
    // closing ends playback; a null transicao skips target reporting.
    Flutuante(
        canto = cantos.mini,
        area = area,
        tamanho = tamanhoDoMini,
        aoSoltar = { cantos.moverMini(it) },
        aoSair = { player.encerrar() },
        larguraDaTela = larguraDaTelaPx,
        aoPosicionar = { transicao?.alvoDoVideo = it },
    ) { CamadaFlutuanteMini(player, largura, aoRestaurar) }
}

/**
 * Item preso a um canto da [area]. Arrastado, pousa no canto mais próximo considerando a
 * velocidade do gesto; arremessado para fora da tela, chama [aoSair].
 *
 * @param aoPosicionar recebe o `boundsInRoot` do item quando ele está parado no canto.
 */
@Composable
private fun Flutuante(
    canto: Canto,
    area: AreaFlutuante,
    tamanho: Size,
    arrastavel: Boolean = true,
    aoSoltar: (Canto) -> Unit = {},
    aoSair: (() -> Unit)? = null,
    larguraDaTela: Float = 0f,
    aoPosicionar: ((Rect) -> Unit)? = null,
    conteudo: @Composable () -> Unit,
) {
    val destino = posicaoDoCanto(canto, area, tamanho)
    // The item starts at the first destination only; later corner changes reach it through the
    // effect below.
    val animado = remember { Animatable(destino, Offset.VectorConverter) }
    var emMovimento by remember { mutableStateOf(false) }
    val escopo = rememberCoroutineScope()
    val mola = spring<Offset>(dampingRatio = 0.75f, stiffness = Spring.StiffnessMediumLow)
    // Os callbacks rodam ao fim do gesto; a versão atualizada evita chamar os de quando ele começou.
    val soltar by rememberUpdatedState(aoSoltar)
    val sair by rememberUpdatedState(aoSair)
    val cantoAtual by rememberUpdatedState(canto)

    // Leva o item ao canto sempre que o destino muda, exceto durante um arraste.
    LaunchedEffect(destino) {
        // While a drag is active, a change of destination does not pull the item away from the
        // finger. The key is destino, so this effect does not re-run when the drag ends. onDragEnd
        // and onDragCancel animate the item themselves.
        if (emMovimento) return@LaunchedEffect
        if (!Movimento.reduzido) animado.animateTo(destino, mola) else animado.snapTo(destino)
    }

    Box(
        modifier = Modifier
            .offset { IntOffset(animado.value.x.roundToInt(), animado.value.y.roundToInt()) }
            // Só informa a posição quando o item está parado no destino.
            .then(
                if (aoPosicionar == null) Modifier
                else Modifier.onGloballyPositioned { medida ->
                    if (!emMovimento && !animado.isRunning && animado.value == destino) {
                        aoPosicionar(medida.boundsInRoot())
                    }
                },
            )
            .then(
            if (arrastavel) Modifier.pointerInput(area, tamanho) {
                val velocidade = VelocityTracker()
                detectDragGestures(
                    onDragStart = {
                        emMovimento = true
                        velocidade.resetTracking()
                    },
                    onDrag = { mudanca, quanto ->
                        mudanca.consume()
                        velocidade.addPosition(mudanca.uptimeMillis, mudanca.position)
                        escopo.launch {
                            // Each delta is added to the current value. The item therefore follows
                            // the finger from wherever it was when the drag began, even if that
                            // was mid-animation.
                            animado.snapTo(animado.value + quanto)
                        }
                    },
                    onDragEnd = {
                        emMovimento = false
                        val velo = velocidade.calculateVelocity()
                        val veloPx = Offset(velo.x, velo.y)

                        // Arremessado contra a borda, o item segue para fora da tela e então sai.
                        val saida = sair
                        if (saida != null && saiuDaTela(animado.value.x, tamanho.width, velo.x, larguraDaTela)) {
                            escopo.launch {
                                // The item leaves to the left by going fully past x = -width, or
                                // to the right by starting exactly at the screen width.
                                val paraEsquerda = animado.value.x + tamanho.width / 2f < larguraDaTela / 2f
                                val foraX = if (paraEsquerda) -tamanho.width else larguraDaTela
                                // The direction comes from which half of the screen the item's
                                // center is in, not from the sign of the velocity. If this
                                // coroutine is cancelled before the animation ends, saida is never
                                // called.
                                animado.animateTo(Offset(foraX, animado.value.y), initialVelocity = veloPx)
                                saida()
                            }
                            return@detectDragGestures
                        }

                        val centro = animado.value + Offset(tamanho.width / 2f, tamanho.height / 2f)
                        val proximo = cantoMaisProximo(centro, veloPx, area)

                        soltar(proximo)

                        escopo.launch {
                            animado.animateTo(posicaoDoCanto(proximo, area, tamanho), mola, initialVelocity = veloPx)
                        }
                    },
                    onDragCancel = {
                        // Gesto cancelado: volta ao canto atual.
                        emMovimento = false
                        escopo.launch { animado.animateTo(posicaoDoCanto(cantoAtual, area, tamanho), mola) }
                    },
                )
            } else Modifier,
        ),
    ) { conteudo() }
}

/** O mini-player: vídeo vivo com controles que aparecem ao toque. */
@Composable
fun MiniFlutuante(model: PlayerViewModel, largura: Dp, aoAbrir: () -> Unit) {
    // Os controles somem sozinhos após 3 s visíveis.
    var controlesVisiveis by remember { mutableStateOf(false) }
    LaunchedEffect(controlesVisiveis) {
        if (controlesVisiveis) {
            // Setting the flag to true while it is already true keeps the same key, so the
            // countdown is not restarted. Any change of the flag cancels the pending wait.
            delay(3_000)
            controlesVisiveis = false
        }
    }

    val forma = RoundedCornerShape(12.dp)
    val interacao = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(largura, largura * 9f / 16f)
            .shadow(14.dp, forma)
            .clip(forma)
            .background(Color.Black)
            .semantics { contentDescription = "Vídeo minimizado: ${model.conteudo?.titulo.orEmpty()}" }
            .clickable(
                interactionSource = interacao,
                indication = null,
                onClick = { controlesVisiveis = !controlesVisiveis },
            ),
    ) {
        AndroidView(
            // Sem os controles nativos do PlayerView.
            factory = { ctx ->
                PlayerView(ctx).apply {
                    useController = false
                    resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
                    setShutterBackgroundColor(android.graphics.Color.BLACK)
                    // Subtitle preferences are read only when the view is created. Later changes
                    // do not reach an existing mini-player.
                    aplicarEstiloDeLegenda(this, Prefs.tamanhoLegenda(ctx), Prefs.fundoLegenda(ctx))
                }
            },
            modifier = Modifier.fillMaxSize(),
            onRelease = { pv -> model.desvincularSuperficie(pv) },
            update = { pv -> model.vincularSuperficie(pv) },
        )

        AnimatedVisibility(
            visible = controlesVisiveis,
            enter = fadeIn(Movimento.resposta()),
            exit = fadeOut(Movimento.saida()),
        ) {
        val interacaoVeu = remember { MutableInteractionSource() }
        Box(
            Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.45f))
                // Tocar no véu esconde os controles.
                .clickable(
                    interactionSource = interacaoVeu,
                    indication = null,
                onClick = { controlesVisiveis = false },
                ),
        ) {
            val botao = Modifier.align(Alignment.TopStart).padding(4.dp)
            ToqueDeIcone(
                // Mantém os controles visíveis depois de alternar a reprodução.
                aoTocar = { model.alternarPlay(); controlesVisiveis = true },
                descricao = if (model.tocando) "Pausar" else "Reproduzir",
                modifier = botao,
            ) {
                Icon(if (model.tocando) Icons.Filled.Pause else Icons.Filled.PlayArrow,
                    contentDescription = null, tint = Color.White, modifier = Modifier.size(18.dp))
            }

            ToqueDeIcone(
                aoTocar = { model.encerrar() },
                descricao = "Fechar",
                modifier = Modifier.align(Alignment.TopEnd).padding(4.dp),
            ) {
                Icon(Icons.Filled.Close, contentDescription = null, tint = Color.White,
                    modifier = Modifier.size(18.dp))
            }

            ToqueDeIcone(
                aoTocar = { controlesVisiveis = false; aoAbrir() },
                descricao = "Abrir o player",
                modifier = Modifier.align(Alignment.Center),
            ) {
                Icon(Icons.Filled.OpenInFull, contentDescription = null, tint = Color.White,
                    modifier = Modifier.size(20.dp))
            }
        }
        }
    }
}

/**
 * Se um item em [x] com a [largura] dada saiu da tela: passou da metade para fora de uma das
 * bordas, ou foi arremessado rápido em direção a uma borda já estando perto dela.
 */
fun saiuDaTela(x: Float, largura: Float, velocidadeX: Float, larguraDaTela: Float): Boolean {
    val direitaDoItem = x + largura
    // With item width 400 and screen width 1080, the item has left when x < -200 or x > 880. A
    // fast fling left also counts when x < 100. A fast fling right also counts when x > 580,
    // because its right edge is then past 980.
    return x < -largura / 2f ||
            direitaDoItem > largura / 2f + larguraDaTela ||
            (velocidadeX < -VELOCIDADE_PARA_FORA && x < largura * 0.25f) ||
            (velocidadeX > VELOCIDADE_PARA_FORA && direitaDoItem > larguraDaTela - largura * 0.25f)
}
