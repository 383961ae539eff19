/*
 * Renders a text label as a tappable action. Pressing fades it through an animated alpha driven by
 * the click's own interaction source. The focoTv callback sets a local flag that swaps in the
 * AcesoTv background and text colors. When LocalEhTv is true, the label also gets extra padding
 * and the larger tamanhoTv font size.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// A clickable text action that fades while pressed and highlights when focused.
@Composable
fun AcaoTexto(
    rotulo: String,
    aoTocar: () -> Unit,
) {
    // A alpha leve no press dá o feedback; o clique não usa indicação.
    val interaction = remember { MutableInteractionSource() }
    // The same interaction source is passed to clickable below, so holding the label moves the
    // target from 1f to 0.55f, animated over 140 ms each way.
    val opacidade by animateFloatAsState(
        targetValue = if (interaction.collectIsPressedAsState().value) 0.55f else 1f,
        animationSpec = tween(140),
        label = "opacidadeAcao",
    )
    // Only the focoTv callback writes this flag, and it picks both the background below and the
    // text color, so both change together.
    var aceso by remember { mutableStateOf(false) }
    val fundo: Color = if (aceso) AcesoTv.fundo else Color.Transparent
    // Because background comes before padding, the rounded highlight also covers the TV padding;
    // alpha comes first, so the fade dims the background as well.
    Text(
        text = rotulo,
        modifier =
            Modifier
                .alpha(opacidade)
                .background(fundo, RoundedCornerShape(11.dp))
                .focoTv(emFoco = { aceso = it })
                .then(if (LocalEhTv.current) Modifier.padding(horizontal = 12.dp, vertical = 6.dp) else Modifier)
                .clickable(
                    interactionSource = interaction,
                    indication = null,
                    onClick = aoTocar,
                ),
        style =
            Tipo.miudo.copy(
                color = if (aceso) AcesoTv.conteudo else Color.White.copy(alpha = 0.82f),
                fontSize = 11.5.sp.tamanhoTv(14.sp),
            ),
    )
}
