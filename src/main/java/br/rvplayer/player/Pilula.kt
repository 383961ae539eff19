/*
 * Draws a one-line pill whose scale, fill and text colour are animated from three inputs: press,
 * remote focus and selection. One interaction source links the click handling to press detection.
 * A remembered focus flag, set by the focoTv callback, combines with the selection argument to
 * pick the target colours.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Pílula tocável com rótulo de uma linha. Encolhe levemente ao ser pressionada
 * e troca de cor quando recebe o foco do controle remoto ou está selecionada.
 */
@Composable
fun Pilula(
    rotulo: String,
    selecionada: Boolean,
    modifier: Modifier = Modifier,
    aoTocar: () -> Unit,
) {
    // Passed to clickable below so that presses reach collectIsPressedAsState; without it, escala
    // would never leave 1.0.
    val interacao = remember { MutableInteractionSource() }
    val pressionada by interacao.collectIsPressedAsState()
    // While pressed the target is 0.97, so a 40 dp pill shrinks to about 38.8 dp, then animates
    // back to 1.0 on release.
    val escala by animateFloatAsState(
        if (pressionada) 0.97f else 1.0f,
        Movimento.toque(),
        label = "escala",
    )
    // Written only by the focoTv callback; it resets to false if the pill leaves the composition.
    var focada by remember { mutableStateOf(false) }
    // O foco do controle remoto tem prioridade sobre a seleção.
    val fundo by animateColorAsState(
        when {
            focada -> AcesoTv.fundo
            selecionada -> Cores.acento
            else -> Cores.superficie
        },
        Movimento.resposta(),
        label = "fundoPilula",
    )
    val conteudo by animateColorAsState(
        when {
            focada -> AcesoTv.conteudo
            selecionada -> Cores.fundo
            else -> Cores.fraco
        },
        Movimento.resposta(),
        label = "textoPilula",
    )
    // Scale is applied first, so the fill and focus shape shrink with it. Padding comes last, so
    // it only insets the label.
    Box(
        modifier = modifier
            .scale(escala)
            .heightIn(min = 40.dp)
            .background(fundo, RoundedCornerShape(20.dp))
            .focoTv(forma = RoundedCornerShape(20.dp)) { focada = it }
            .clickable(interacao, null, onClick = { aoTocar() })
            .padding(horizontal = 13.dp, vertical = 7.dp),
        contentAlignment = Alignment.Center,
    ) {
        // Weight follows selection alone, so a focused but unselected pill keeps normal weight.
        Text(
            rotulo,
            maxLines = 1,
            style = Tipo.miudo.copy(
                color = conteudo,
                fontWeight = if (selecionada) FontWeight.SemiBold else FontWeight.Normal,
            ),
        )
    }
}
