/*
 * Builds a tappable menu row with an icon, a label and an optional detail on the right, plus a
 * composition local defaulting to false. Press and highlight states drive one animated background
 * colour, and the highlight also recolours the icon and thickens the label.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun ItemMenu(
    icone: String,
    rotulo: String,
    aoTocar: () -> Unit,
    destacado: Boolean = false,
    detalhe: String? = null,
) {
    // O interactionSource captura o pressionado para realçar o fundo do item.
    val interacao = remember { MutableInteractionSource() }
    val pressionado by interacao.collectIsPressedAsState()
    // Highlight outranks press, so a highlighted item keeps its elevated colour while pressed; any
    // change fades over 180 ms.
    val fundoItem by animateColorAsState(
        targetValue = when {
            destacado -> Cores.elevada
            pressionado -> Cores.superficie
            else -> Color.Transparent
        },
        animationSpec = tween(180),
        label = "fundoMenu",
    )
    // Clip comes before background so the fill takes the rounded corners. Padding comes after
    // clickable so the padded area is tappable too. With indication set to null there is no
    // ripple, so the animated background is the only press feedback.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(fundoItem)
            .focoTv()
            .clickable(interactionSource = interacao, indication = null, onClick = aoTocar)
            .padding(horizontal = 12.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            icone,
            style = Tipo.corpo.copy(
                color = if (destacado) Cores.acento else Cores.fraco,
                fontSize = 14.sp.tamanhoTv(18.sp),
            ),
        )
        Spacer(Modifier.width(13.dp))
        // The label's weight of 1 takes the leftover width, which pushes the detail text to the
        // row's end.
        Text(
            rotulo,
            modifier = Modifier.weight(1f),
            style = Tipo.corpo.copy(
                color = Cores.texto,
                fontSize = 13.5.sp.tamanhoTv(18.sp),
                fontWeight = if (destacado) FontWeight.Medium else FontWeight.Normal,
            ),
        )
        // A null detail adds no element at all.
        detalhe?.let { Text(it, style = Tipo.miudo) }
    }
}

