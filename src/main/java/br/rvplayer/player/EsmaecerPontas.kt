/*
 * Provides Compose modifier helpers for TV focus restoration, edge fading of scrollable content
 * and tap/long-press handling, plus a compact animated toggle switch. Edge fading flows in one
 * direction: the LazyListState and ScrollState overloads check the TV flag, turn
 * canScrollBackward/canScrollForward into floats animated between 0 and 1, and wrap them in
 * lambdas. The draw-layer overload reads those lambdas only while drawing and masks each side with
 * a DstIn gradient. The switch animates its knob offset and track colour and only becomes
 * focusable and clickable when a callback is given.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.focus.focusRestorer
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * No Android TV, relembra em qual item o foco estava e o devolve a ele ao voltar de uma
 * tela, em vez de cair no primeiro item da lista. Sem-op nos outros formatos.
 */
@OptIn(androidx.compose.ui.ExperimentalComposeUiApi::class)
@Composable
fun Modifier.focoRestauravel(): Modifier =
    if (LocalEhTv.current) this.focusRestorer() else this

/**
 * Esmaece as bordas laterais do conteúdo com uma máscara DstIn: [esquerda] e [direita]
 * dão a intensidade (0..1) do esmaecimento de cada lado, sobre uma faixa de [largura].
 */
fun Modifier.esmaecerPontas(
    esquerda: () -> Float,
    direita: () -> Float,
    largura: Dp = 28.dp
): Modifier = this
    // Lê os estados dentro do draw (lambdas), não aqui, evitando recomposição a cada mudança de scroll.
    .graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
    .drawWithContent {
        drawContent()
        // The band width is capped at half the width so the two masks never overlap; for example,
        // 28dp at density 2 is 56px, but on an 80px-wide view m becomes 40px.
        val m = largura.toPx().coerceAtMost(size.width / 2f)
        // The intensities are read here at draw time, so a changing value only triggers a redraw
        // and not a recomposition.
        val fEsq = esquerda()
        val fDir = direita()
        // A zero intensity skips the mask entirely. Otherwise DstIn keeps the content scaled by
        // the gradient's alpha, which runs from 1-f at the edge to 1 at m. With f=1 the edge is
        // fully transparent, and with f=0.5 it is half visible. The Offscreen layer keeps this
        // masking confined to this content.
        if (fEsq > 0f) {
            drawRect(
                brush = Brush.horizontalGradient(
                    0f to Color.Black.copy(alpha = 1f - fEsq),
                    1f to Color.Black,
                    startX = 0f, endX = m
                ),
                size = Size(m, size.height),
                blendMode = BlendMode.DstIn
            )
        }
        // This mirrors the left mask: the content is opaque at width-m and fades to alpha 1-fDir
        // at the right edge.
        if (fDir > 0f) {
            drawRect(
                brush = Brush.horizontalGradient(
                    0f to Color.Black,
                    1f to Color.Black.copy(alpha = 1f - fDir),
                    startX = size.width - m, endX = size.width
                ),
                topLeft = Offset(size.width - m, 0f),
                size = Size(m, size.height),
                blendMode = BlendMode.DstIn
            )
        }
    }

/**
 * Fade via estado de rolagem (LazyListState): cada ponta aparece só quando há conteúdo
 * para aquele lado. Na TV fica desligado, a menos que [mesmoNaTv].
 */
@Composable
fun Modifier.esmaecerPontas(
    estado: androidx.compose.foundation.lazy.LazyListState,
    margem: Dp = 28.dp,
    mesmoNaTv: Boolean = false
): Modifier {
    // On TV the receiver is returned unchanged, and no animation is created, unless mesmoNaTv is
    // set.
    if (LocalEhTv.current && !mesmoNaTv) return this
    return esmaecerPontasAnimado(estado.canScrollBackward, estado.canScrollForward, margem)
}

/** Fade via estado de rolagem simples (ScrollState). Desligado na TV. */
@Composable
fun Modifier.esmaecerPontas(
    estado: androidx.compose.foundation.ScrollState,
    margem: Dp = 28.dp
): Modifier {
    // This overload has no TV override, so on TV it always returns the receiver untouched.
    val ehTV = LocalEhTv.current
    if (ehTV) return this
    return esmaecerPontasAnimado(estado.canScrollBackward, estado.canScrollForward, margem)
}

/** Fade animado, ele entra/sai com o movimento de rolagem. */
@Composable
private fun Modifier.esmaecerPontasAnimado(podeVoltar: Boolean, podeAvancar: Boolean, margem: Dp): Modifier {
    // Each side targets 1 when scrolling that way is possible and 0 otherwise, and eases there
    // over 220 ms so the fade slides in and out.
    val fEsq = animateFloatAsState(
        if (podeVoltar) 1f else 0f,
        androidx.compose.animation.core.tween(220), label = "pontaEsquerda"
    )
    val fDir = animateFloatAsState(
        if (podeAvancar) 1f else 0f,
        androidx.compose.animation.core.tween(220), label = "pontaDireita"
    )
    // The lambdas are remembered per State instance, so the same functions are passed on each
    // recomposition, and .value is read only inside the draw block.
    val aEsq = remember(fEsq) { { fEsq.value } }
    val aDir = remember(fDir) { { fDir.value } }
    return this.esmaecerPontas(aEsq, aDir, margem)
}

/** Toque e toque longo sobre o mesmo [interacao], já com o foco de TV e sem indicação. */
@Composable
fun Modifier.combinadoLongo(
    interacao: MutableInteractionSource,
    aoTocar: () -> Unit,
    aoSegurar: () -> Unit
): Modifier = this.then(
    Modifier.focoTv().combinedClickable(
        interactionSource = interacao,
        indication = null,
        onLongClick = aoSegurar,
        onClick = aoTocar
    )
)

/**
 * Chave compacta no estilo do app (cores do tema). `quasePreto` muda o fundo e a bolinha
 * quando a chave está desligada.
 */
@Composable
fun Chave(ligado: Boolean, quasePreto: Boolean = false, aoAlternar: (() -> Unit)? = null) {
    // The knob rests at 0dp when off and 16dp when on. With 3dp padding and a 16dp knob, the on
    // position reaches 35dp, leaving 3dp at the end of the 38dp track.
    val bolinha by animateFloatAsState(if (ligado) 16f else 0f, tween(240, easing = SAIDA), label = "chave")
    // When on, the accent colour always wins. When off, quasePreto selects 25% of the TV content
    // colour, and otherwise linha2 is used.
    val fundo by animateColorAsState(
        if (ligado) Cores.acento else if (quasePreto) AcesoTv.conteudo.copy(alpha = 0.25f) else Cores.linha2,
        tween(240), label = "fundoChave"
    )
    Box(
        Modifier
            .size(38.dp, 22.dp)
            .clip(RoundedCornerShape(11.dp))
            .background(fundo)
            .then(
                if (aoAlternar != null) {
                    // Focus and click are added only when aoAlternar is non-null; without it the
                    // switch is display-only and cannot be focused.
                    Modifier.focoTv()
                        .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = aoAlternar)
                } else Modifier
            ),
        contentAlignment = Alignment.TopStart
    ) {
        // The knob uses the TV background colour only when quasePreto is set and the switch is
        // off.
        Box(
            Modifier
                .padding(3.dp).offset(x = bolinha.dp)
                .size(16.dp).clip(RoundedCornerShape(8.dp))
                .background(
                    if (quasePreto && !ligado) AcesoTv.fundo
                    else Cores.fundo
                )
        )
    }
}
