/*
 * Shows a confirm button that can only be pressed after a countdown. One Animatable runs from 0 to
 * 1 once, when the button first appears. The enabled state, the remaining-seconds label, the fill
 * width and the colors are all read from its current value on each recomposition. The shared
 * interaction source feeds press state into the scale animation.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Confirm button whose fill animates over a countdown of the given seconds,
// then enables pressing.
@Composable
fun BotaoConfirmar(texto: String, aoConfirmar: () -> Unit, segundos: Int = 5, cor: Color = Cores.erro, modifier: Modifier = Modifier) {
    // CONTADOR VIVO: o botão se enche ao longo da contagem (fill progressivo)
    // e fica na cor de destaque ao chegar em 1.
    val prog = remember { Animatable(0f) }
    val pronto = prog.value >= 1f
    // The Unit key starts the countdown once, on entering composition, so recompositions don't
    // restart it; the duration is segundos × 1000 ms, e.g. 5 gives 5000 ms.
    LaunchedEffect(Unit) { prog.animateTo(1f, tween(segundos * 1000, easing = LinearEasing)) }
    val src = remember { MutableInteractionSource() }
    // The same source is passed to clickable below, so this press state tracks real presses on
    // this button.
    val focado = src.collectIsPressedAsState()
    // The shrink applies only while ready and pressed, because presses during the countdown are
    // disabled.
    val escala by animateFloatAsState(if (pronto && focado.value) 0.975f else 1f, Movimento.toque(), label = "escalaConfirmar")
    // cor cheia quando pronto, translúcida durante a contagem
    val fundo by animateColorAsState(if (pronto) cor else cor.copy(alpha = 0.18f), Movimento.entrada(), label = "fundoConfirmar")
    val corTexto by animateColorAsState(if (pronto) Cores.fundo else Cores.texto, Movimento.entrada(), label = "textoConfirmar")
    // Example: with segundos 5 and progress 0.5, 5 × 0.5 = 2.5, which truncates to 2, plus 1 gives
    // 3.
    val restantes = (segundos * (1f - prog.value)).toInt() + 1
    // Clip comes before background so the fill follows the rounded corners; indication is null, so
    // the scale change is the only press feedback.
    val mod = modifier.fillMaxWidth().height(50.dp).scale(escala).clip(RoundedCornerShape(11.dp))
        .background(fundo).focoTv().clickable(src, null, enabled = pronto, onClick = aoConfirmar)
    val textoMostrado = if (pronto) texto else "$texto · ${restantes.coerceAtLeast(1)}"
    // The fill Box is declared before Text, so the text draws on top of the growing fill.
    Box(mod, contentAlignment = Alignment.Center) {
        // enchimento da esquerda pra direita
        if (!pronto) Box(Modifier.fillMaxWidth(prog.value).fillMaxHeight().background(cor.copy(alpha = 0.22f)).align(Alignment.CenterStart))
        Text(textoMostrado, style = Tipo.corpo.copy(color = corTexto, fontSize = 14.5.sp.tamanhoTv(18.sp), fontWeight = FontWeight.SemiBold))
    }
}
