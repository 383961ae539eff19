/*
 * Draws a full-width filled brand button that gives feedback for press, disabled, loading and TV
 * focus states. BotaoSolido tracks those states and passes the resulting text colour and loading
 * flag to ConteudoDoBotao, which lays out an optional spinner and the label in a centred row.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Botão cheio da marca. */
@Composable
fun BotaoSolido(
    texto: String,
    aoTocar: () -> Unit,
    habilitado: Boolean = true,
    modifier: Modifier = Modifier,
    corFundo: Color = Cores.acento,
    carregando: Boolean = false,
) {
    // The same source is passed to Surface below, so Surface's own presses drive pressionado; a
    // separate source would never report a press.
    val fonte = remember { MutableInteractionSource() }
    val pressionado by fonte.collectIsPressedAsState()
    // Shrinks to 97.5% only while the button is both enabled and pressed, so a disabled button
    // never reacts.
    val escala by animateFloatAsState(
        targetValue = if (habilitado && pressionado) 0.975f else 1f,
        animationSpec = Movimento.toque(), label = "escala",
    )

    // Desabilitar também desbota o botão; "carregando" desabilita o clique
    // mas preserva 100% de opacidade.
    val alfa by animateFloatAsState(
        targetValue = if (!habilitado && !carregando) 0.35f else 1f,
        animationSpec = Movimento.resposta(), label = "estadoBotao",
    )

    // Set through the focoTv callback; when true, both the background and the text switch to the
    // AcesoTv colours.
    val aceso = remember { mutableStateOf(false) }
    // Clicks work only when habilitado is true and carregando is false, so a loading button
    // ignores taps even when habilitado is true.
    val enchendo = habilitado && !carregando
    val forma = RoundedCornerShape(11.dp)
    Surface(
        onClick = aoTocar,
        modifier = modifier.fillMaxWidth().height(50.dp)
            .focoTv { aceso.value = it }
            .scale(escala).alpha(alfa),
        enabled = enchendo,
        shape = forma,
        color = if (aceso.value) AcesoTv.fundo else corFundo,
        tonalElevation = 0.dp, shadowElevation = 0.dp, border = null,
        interactionSource = fonte,
    ) {
        ConteudoDoBotao(
            texto, corTexto = if (aceso.value) AcesoTv.conteudo else Cores.fundo,
            peso = FontWeight.SemiBold, carregando = carregando,
        )
    }
}

@Composable
private fun ConteudoDoBotao(
    texto: String,
    corTexto: Color,
    peso: FontWeight,
    carregando: Boolean,
) {
    // If carregando is true, a 17dp Girando and a 10dp gap come before the label, and the whole
    // group stays centred.
    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (carregando) {
            Girando(Modifier.size(17.dp), corTexto)
            Spacer(modifier = Modifier.width(10.dp))
        }
        Text(
            text = texto,
            style = Tipo.corpo.copy(corTexto, tamanhoTv(14.5.sp, 18.sp), peso),
        )
    }
}
