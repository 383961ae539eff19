/*
 * Draws a full-width promotional row for an AnuncioDaCasa: a crown icon, a fixed sponsored label,
 * then the item's title and text. Focus reported by focoTv switches the border colour, and a tap
 * or click calls aoTocar with no ripple.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Cartão de divulgação da própria casa. Linha inteira clicável (TV/D-pad/touch).
 * Antes de nomear a casa, deixa claro que é divulgação.
 */
@Composable
fun CartaoPatrocinado(
    casa: AnuncioDaCasa,
    aoTocar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Set only by the focoTv callback and read only for the border colour.
    var focado by remember { mutableStateOf(false) }
    // The same shape feeds clip, border and focoTv, so the clipped gradient, the outline and the
    // focus area line up.
    val forma = RoundedCornerShape(14.dp)
    // Padding comes after clickable, so the padded area also takes clicks.
    Row(
        modifier
            .fillMaxWidth()
            .clip(forma)
            .background(Brush.linearGradient(listOf(Cores.acento.copy(alpha = 0.18f), Cores.superficie)))
            .border(1.dp, if (focado) Cores.texto else Cores.linha, forma)
            .focoTv(forma = forma) { focado = it }
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = aoTocar)
            .padding(16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Coroa(Modifier.size(26.dp))
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the text column whatever width is left after the crown and spacer.
        Column(Modifier.weight(1f)) {
            Text("Patrocinado · RV Player", style = Tipo.miudo.copy(fontSize = 10.sp.tamanhoTv(12.sp)))
            Text(casa.titulo, style = Tipo.corpo.copy(color = Cores.texto, fontWeight = FontWeight.SemiBold))
            // Longer text is cut off after two lines.
            Text(casa.texto, style = Tipo.miudo, maxLines = 2)
        }
    }
}
