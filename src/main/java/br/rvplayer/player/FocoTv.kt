/*
 * Provides the player's shared visual modifiers: a TV focus treatment, a tint and a top gradient.
 * `focoTv` registers each panel's `FocusRequester` in the area manager's `alvos` map under an id.
 * When focus arrives, it writes `atual`, `idAtual` and optionally `chave` on that manager. It
 * animates a focus strength that drives both the scaling in `graphicsLayer` and the halo and rings
 * drawn after the content, using `desenharAnel` for the inset strokes. `tingir` and
 * `degradeDoTopo` are independent helpers.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.currentCompositeKeyHash
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.drawOutline
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.min

/** Torna o painel um alvo de foco na TV: registra o `FocusRequester` na área de foco, cresce um pouco
 *  enquanto focado e, sem `emFoco`, desenha o halo e os anéis na `forma`. Fora da TV devolve o
 *  modificador sem mudança. */
@Composable
fun Modifier.focoTv(
    contornoId: String? = null,
    forma: Shape = RoundedCornerShape(11.dp),
    emFoco: ((Boolean) -> Unit)? = null,
): Modifier {
    // Off TV, this early return also skips the 48dp minimum size, the registration and every focus
    // effect.
    if (!LocalEhTv.current) return this
    val gerenciador = LocalFocoDeAreaTv.current
    val focador = remember { FocusRequester() }
    val pedindoFoco by rememberUpdatedState(emFoco)
    // Sem id explícito, a posição na composição identifica o painel.
    val id = contornoId ?: currentCompositeKeyHash.toString()
    // Keying on `id` and `focador` means a changed id disposes the old entry and registers the new
    // one, and `put` replaces any panel already stored under the same id.
    DisposableEffect(gerenciador, id, focador) {
        gerenciador?.alvos?.put(id, focador)
        onDispose {
            // Só remove o registro se ele ainda for deste painel.
            val alvos = gerenciador?.alvos
            // If a later panel took over the same id, disposing this one leaves that newer
            // registration untouched.
            if (alvos != null && alvos[id] === focador) alvos.remove(id)
        }
    }
    val lembrar = LocalLembrarFocoTv.current
    var focado by remember { mutableStateOf(false) }
    // A intensidade segue o foco; com uma janela TV aberta, só acende o que está dentro dela.
    val visivel = LocalDentroDeJanelaTv.current || JanelasTv.abertas == 0
    val ativo = focado && visivel
    // The animated value runs from 0 to 1 and scales both the growth and every highlight alpha.
    val forcaFoco by animateFloatAsState(
        targetValue = if (ativo) 1f else 0f,
        animationSpec = Movimento.resposta(),
        label = "forcaFoco",
    )
    // `SideEffect` runs after every successful composition, so the callback receives `ativo` on
    // each recomposition, not only when it changes, and always uses the latest lambda.
    SideEffect { pedindoFoco?.invoke(ativo) }
    val ehClaro = Cores.claro
    val halo = if (ehClaro) Color.Black.copy(alpha = 0.08f) else Color.White.copy(alpha = 0.16f)
    val anel = if (ehClaro) AcesoTv.conteudo else Color.White
    val rim = if (ehClaro) Color.White.copy(alpha = 0.85f) else Color.Black.copy(alpha = 0.6f)
    // Quem recebe `emFoco` desenha o próprio destaque.
    val desenharContorno = emFoco == null
    return this
        .sizeIn(minWidth = 48.dp, minHeight = 48.dp)
        .focusRequester(focador)
        .onFocusChanged { estado ->
            val entrou = estado.isFocused
            focado = entrou
            if (entrou) {
                // On focus entry the manager learns the current requester and id, and `chave` is
                // written only when `lembrar` is set. Losing focus clears nothing here.
                gerenciador?.atual = focador
                gerenciador?.idAtual = id
                if (lembrar) gerenciador?.chave?.value = id
            }
        }
        // Cresce até 7dp no menor eixo, com a mesma escala nos dois.
        .graphicsLayer {
            // Example at density 2 with a 200x100 px panel fully focused: growth is 14 px,
            // `escalaX` is 1.07 and `escalaY` is 1.14. The minimum, 1.07, is used for both axes,
            // so width grows 14 px and height 7 px. The `> 1f` guards avoid dividing by a zero
            // size.
            val crescimento = 7.dp.toPx() * forcaFoco
            val escalaX = if (size.width > 1f) crescimento / size.width + 1f else 1f
            val escalaY = if (size.height > 1f) 1f + crescimento / size.height else 1f
            val escala = min(escalaX, escalaY)
            scaleX = escala
            scaleY = escala
        }
        .drawWithContent {
            drawContent()
            // Below 0.01 the fade is treated as finished, so nothing extra is drawn.
            if (desenharContorno && forcaFoco > 0.01f) {
                drawOutline(
                    forma.createOutline(size, layoutDirection, this), halo.copy(alpha = halo.alpha * forcaFoco),
                )
                // The 1.5dp `anel` sits on the outer edge, and the 2.5dp `rim` starts 1.5dp
                // inside, directly beneath it.
                desenharAnel(forma, 1.5.dp.toPx(), 0f, anel.copy(alpha = anel.alpha * forcaFoco))
                desenharAnel(forma, 2.5.dp.toPx(), 1.5.dp.toPx(), rim.copy(alpha = rim.alpha * forcaFoco))
            }
        }
}

/** Contorno da `forma`, sem preenchimento, com espessura `largura`, recuado `recuo` para dentro das bordas.
 *  Não desenha nada se a área não comporta o anel. */
private fun DrawScope.desenharAnel(forma: Shape, largura: Float, recuo: Float, cor: Color) {
    // A stroke straddles its path, so insetting by half the width keeps it inside. For example,
    // width 4 px and `recuo` 3 px give 5 px, so a 100x40 area yields a 90x30 outline shifted by 5.
    val recuoAnel = recuo + largura / 2f
    if (size.width <= recuoAnel * 2f || size.height <= recuoAnel * 2f) return
    // A forma é montada no tamanho reduzido e o desenho é deslocado pelo recuo.
    drawContext.transform.translate(recuoAnel, recuoAnel)
    try {
        val formaAnel = forma.createOutline(
            Size(size.width - recuoAnel * 2f, size.height - recuoAnel * 2f), layoutDirection, this,
        )
        drawOutline(formaAnel, cor, style = Stroke(largura))
    } finally {
        // The `finally` restores the translation even if building the outline throws, so later
        // drawing is not shifted.
        drawContext.transform.translate(-recuoAnel, -recuoAnel)
    }
}

/**
 * Tinge o conteúdo de `cor`, preservando a forma e o canal alfa. Sem `cor`, devolve o modificador sem mudança.
 *
 * `BlendMode.SrcIn` mostra a cor só onde o conteúdo já desenhado tem alfa; a camada fora da tela isola a mistura.
 */
fun Modifier.tingir(cor: Color?): Modifier = if (cor == null) this else this
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        // The content must be drawn first so `SrcIn` has destination alpha to keep.
        drawContent()
        drawRect(color = cor, blendMode = BlendMode.SrcIn)
    }

/**
 * Degradê vertical de `fundo` a partir do topo: sólido até `solidoAte`, quase opaco até a altura da área
 * e sumindo por `cauda` além dela.
 */
fun DrawScope.degradeDoTopo(fundo: Color, solidoAte: Float, cauda: Dp = 28.dp) {
    // For an empty or negative height, nothing is drawn.
    if (size.height <= 0f) return
    // Example: height 100 px, and `cauda` 28dp is 56 px at density 2, so `alcance` is 156. A
    // `solidoAte` of 40 gives a stop near 0.256, and the area's bottom falls near 0.641.
    val alcance = size.height + cauda.toPx()
    val faixa = Brush.verticalGradient(
        0f to fundo,
        (solidoAte / alcance).coerceIn(0f, 1f) to fundo.copy(alpha = 0.97f),
        (size.height / alcance) to fundo.copy(alpha = 0.92f),
        1f to fundo.copy(alpha = 0f),
        startY = 0f,
        endY = alcance,
    )
    // The rectangle is taller than the area by `cauda`, so the fade draws below its bounds.
    drawRect(brush = faixa, size = Size(size.width, alcance))
}
