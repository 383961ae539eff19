/*
 * Draws a full-width filled brand button that gives feedback for press, disabled, loading and TV
 * focus states. BotaoSolido tracks those states and passes the resulting text colour and loading
 * flag to ConteudoDoBotao, which lays out an optional spinner and the label in a centred row.
 */
package br.rvplayer.player

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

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
            style = Tipo.corpo.copy(corTexto, 14.5.sp.tamanhoTv(18.sp), peso),
        )
    }
}

/*
 * Defines two Compose pieces for a TV screen: an outlined button and a row of tiles that reveals a
 * room code letter by letter. The button shrinks slightly while pressed. It fades when inactive.
 * Through a local `aceso` flag fed by the focus modifier, it swaps its outline for a filled
 * background when focused. The code row animates each character's opacity and vertical offset with
 * the shared `Saida` easing, staggered by index.
 */
/** Curva usada nas animações de entrada das letras do código. */
private val Saida = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1f)

/**
 * Botão com contorno. Quando recebe o foco da TV, acende e troca o contorno
 * pelo fundo aceso.
 */
@Composable
fun BotaoVazado(
    texto: String,
    aoTocar: () -> Unit,
    ativo: Boolean = true,
    modifier: Modifier = Modifier,
    foco: String? = null,
    carregando: Boolean = false,
) {
    // The same source is handed to the Surface below, so the pressed state read here reflects the
    // Surface's real touches.
    val interacao = remember { MutableInteractionSource() }
    val pressionado by interacao.collectIsPressedAsState()
    // Shrinking only when `ativo` is true keeps an inactive button from reacting to presses.
    val escala by animateFloatAsState(
        targetValue = if (ativo && pressionado) 0.975f else 1f,
        animationSpec = Movimento.toque(),
        label = "escala",
    )
    // Ativo é uma transição suave, não um corte.
    val estado by animateFloatAsState(
        targetValue = if (ativo || carregando) 1f else 0.35f,
        animationSpec = Movimento.resposta(),
        label = "estadoBotao",
    )
    var aceso by remember { mutableStateOf(false) }
    // A loading button stays at full opacity through `estado` but still refuses clicks through
    // `enabled`.
    val desabilitado = !ativo || carregando

    val formato = RoundedCornerShape(11.dp)
    val fundo = if (aceso) AcesoTv.fundo else Color.Transparent
    // The outline and the filled background are exclusive: when lit, the border is null and only
    // `AcesoTv.fundo` shows.
    val contorno = if (aceso) null else BorderStroke(1.dp, Cores.linha2)

    // The modifier order matters: focus is tracked on the full-width 50dp box, and scale and alpha
    // then apply to the whole drawn button.
    Surface(
        onClick = aoTocar,
        modifier = modifier
            .fillMaxWidth()
            .height(50.dp)
            .focoTv(foco) { aceso = it }
            .scale(escala)
            .alpha(estado),
        enabled = !desabilitado,
        shape = formato,
        color = fundo,
        border = contorno,
        interactionSource = interacao,
    ) {
        ConteudoDoBotao(
            texto,
            if (aceso) AcesoTv.conteudo else Cores.texto,
            FontWeight.Normal,
            carregando,
        )
    }
}

@Composable
fun CodigoSala(codigo: String) {
    // Each character gets its own remembered state and effect, keyed on `codigo`, so a new code
    // resets every tile to hidden and replays the entrance.
    Row(horizontalArrangement = Arrangement.spacedBy(9.dp)) {
        codigo.forEachIndexed { i, ch ->
            val revelado = remember(codigo) { mutableStateOf(false) }
            LaunchedEffect(codigo) {
                // For example, index 0 appears at 50 ms and index 3 at 290 ms. With the 500 ms
                // tween, a four-letter code finishes at about 790 ms.
                delay(50L + i * 80L)     // entra uma letra por vez, da esquerda pra direita
                revelado.value = true
            }
            val op by animateFloatAsState(
                if (revelado.value) 1f else 0f,
                animationSpec = tween(500, easing = Saida),
                label = "op",
            )
            // The tile starts 9dp lower and rises to 0dp while fading in over the same 500 ms, so
            // opacity and movement finish together.
            val subir by animateFloatAsState(
                if (revelado.value) 0f else 9f,
                animationSpec = tween(500, easing = Saida),
                label = "desl",
            )
            Box(
                modifier = Modifier
                    .size(width = 50.dp, height = 62.dp)
                    .alpha(op)
                    .offset(y = subir.dp)
                    .background(Cores.superficie, RoundedCornerShape(11.dp)),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    text = ch.toString(),
                    color = Cores.texto,
                    style = Tipo.codigo,
                )
            }
        }
    }
}
