/*
 * Wraps caller content in a rounded, bordered panel that fades and zooms in once when it enters
 * composition.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.dp

@Composable
fun JanelaConteudo(conteudo: @Composable ColumnScope.() -> Unit) {
    // Entrada da caixa: alpha + leve zoom, aplicados no modificador da própria caixa.
    val anim = remember { Animatable(0f) }
    // Keyed on Unit with a remembered Animatable, so the entrance plays once per entry into
    // composition; value goes from 0 to 1, scaling 0.94 to 1.0 (0.97 halfway).
    LaunchedEffect(Unit) { anim.animateTo(1f) }
    // Modifier order matters: outer 28 dp padding sits outside the 400 dp cap, clip precedes
    // background so fill follows the corners, and the final 22 dp padding insets content.
    Column(
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
        modifier = Modifier
            .padding(horizontal = 28.dp)
            .widthIn(max = 400.dp)
            .alpha(anim.value)
            .scale(0.94f + 0.06f * anim.value)
            .clip(RoundedCornerShape(18.dp))
            .background(Cores.superficie)
            .border(1.dp, Cores.linha, RoundedCornerShape(18.dp))
            .padding(22.dp),
    ) {
        conteudo()
    }
}
