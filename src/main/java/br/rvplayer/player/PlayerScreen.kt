/*
 * Wraps the player's icons in tappable Compose boxes. Pressing shrinks a box, and on TV it also
 * gets a larger minimum size and padding. A focus flag, reported by the focoTv callback, drives
 * both the highlight background and the tint over the icon. Each icon instance keeps that flag in
 * its own remembered state.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

@Composable
fun AtualizacaoDoPlayer(conteudo: @Composable () -> Unit) {
    // Invokes the content as is, with no layout or state of its own.
    conteudo()
}

// Ícone tocável: encolhe ao pressionar e, na TV, ganha área mínima de foco e realce quando focado.
@Composable
fun ToqueDeIcone(
    aoTocar: () -> Unit,
    descricao: String? = null,
    modifier: Modifier = Modifier,
    conteudo: @Composable () -> Unit,
) {
    // One remembered source is shared by clickable and the pressed-state collector, so both see
    // the same presses across recompositions.
    val interacao = remember { MutableInteractionSource() }
    val pressionado by interacao.collectIsPressedAsState()
    // Animates to 0.85 over 140 ms while pressed and back to 1 on release.
    val escala by animateFloatAsState(
        if (pressionado) 0.85f else 1f,
        tween(140),
        label = "escalaIcone",
    )
    val ehTv = LocalEhTv.current
    var focado by remember { mutableStateOf(false) }
    // Because scale comes first, the clip, background and padding all shrink together. With
    // indication set to null, that shrink is the only press feedback.
    Box(
        modifier
            .scale(escala)
            .clip(CircleShape)
            .then(if (ehTv) Modifier.sizeIn(minWidth = 48.dp, minHeight = 48.dp) else Modifier)
            .background(if (focado) AcesoTv.fundo else Color.Transparent)
            .semantics { if (descricao != null) contentDescription = descricao }
            .focoTv(forma = CircleShape, emFoco = { focado = it })
            .clickable(interactionSource = interacao, indication = null, onClick = { aoTocar() })
            .padding(if (ehTv) 10.dp else 6.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (ehTv) {
            // Tinting the inner box leaves the focus background around the icon untouched.
            Box(Modifier.pintarAceso(focado)) { conteudo() }
        } else {
            conteudo()
        }
    }
}

// Quando aceso, pinta o conteúdo já desenhado com a cor de realce da TV (SrcIn mantém só a forma).
fun Modifier.pintarAceso(aceso: Boolean): Modifier =
    graphicsLayer { compositingStrategy = CompositingStrategy.Offscreen }
        .drawWithContent {
            // Content must be drawn first, because SrcIn needs existing pixels to mask against.
            drawContent()
            if (aceso) {
                // The offscreen layer limits SrcIn to this layer's pixels, so the rectangle
                // survives only where the icon drew.
                drawRect(AcesoTv.conteudo, blendMode = BlendMode.SrcIn)
            }
        }
