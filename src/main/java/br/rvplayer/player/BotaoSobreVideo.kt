/*
 * Draws two overlay pieces for the video player in Compose: a small pressable button and an error
 * panel. The button feeds its presses through its own interaction source to animate a slight
 * shrink. It also keeps focus in local state, set by a callback, which switches the background and
 * text colors. The error panel stacks an icon, a message, a hint and two actions inside
 * CamadaSobreVideo. The background tap and the secondary button both call aoSair, while aoTentar
 * is reached only through the primary button.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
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
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Botão pequeno desenhado por cima do vídeo: encolhe de leve ao ser pressionado e,
 * com foco na TV, troca para as cores de destaque.
 */
@Composable
fun BotaoSobreVideo(rotulo: String, aoTocar: () -> Unit) {
    // The same source is handed to clickable with indication = null, so the scale animation below
    // is the only press feedback; with a separate source nothing would emit presses here and
    // pressionado would stay false.
    val interacao = remember { MutableInteractionSource() }
    val pressionado by interacao.collectIsPressedAsState()
    // Pressing moves the target from 1f to 0.96f, a 4% shrink over 140 ms; releasing animates back
    // to 1f with the same spec.
    val escala by animateFloatAsState(
        targetValue = if (pressionado) 0.96f else 1f,
        animationSpec = tween(140),
        label = "escalaSobreVideo",
    )
    val ehTv = LocalEhTv.current
    // Only the focoTv callback writes focado, and it drives both the background and the text
    // color, so the two always switch together.
    var focado by remember { mutableStateOf(false) }
    // Modifier order matters here: scale comes first so clip, background, border and padding all
    // shrink as one, and clip precedes background so the fill follows the rounded corners.
    Box(
        modifier = Modifier
            .scale(escala)
            .clip(RoundedCornerShape(10.dp))
            .background(if (focado) AcesoTv.fundo else Color.Black.copy(alpha = 0.66f))
            // Na TV o contorno fica por conta do foco; no celular, borda fina fixa.
            .then(
                if (ehTv) Modifier
                else Modifier.border(1.dp, Color.White.copy(alpha = 0.35f), RoundedCornerShape(10.dp))
            )
            .focoTv(forma = RoundedCornerShape(10.dp), emFoco = { focado = it })
            .clickable(interactionSource = interacao, indication = null) { aoTocar() }
            .padding(horizontal = 16.dp, vertical = 10.dp),
    ) {
        Text(
            rotulo,
            style = Tipo.corpo.copy(
                color = if (focado) AcesoTv.conteudo else Color.White,
                fontSize = 12.5.sp.tamanhoTv(18.sp),
            ),
        )
    }
}

@Composable
fun PainelDeErro(recado: String, aoTentar: () -> Unit, aoSair: () -> Unit) {
    val corDica = Color(0xFF9AA0A9)
    // Camada escura sobre o vídeo; tocar fora dos botões sai do player.
    CamadaSobreVideo(aoFechar = aoSair, alphaMobile = 0.9f) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IconeRecarregar(Modifier.size(28.dp), Cores.alinhando)
            Spacer(Modifier.height(14.dp))
            Text(
                recado,
                style = Tipo.corpo.copy(
                    color = Color.White,
                    fontSize = 15.sp.tamanhoTv(18.sp),
                ),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(6.dp))
            // Dica de rodapé: tom de apoio, um degrau abaixo da mensagem principal.
            Text(
                "Confira a internet e tente de novo.",
                style = Tipo.miudo.copy(color = corDica),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(24.dp))
            // "Tentar de novo" é a ação principal; "Voltar ao catálogo" é a saída secundária.
            BotaoSolido("Tentar de novo", aoTentar, modifier = Modifier.width(240.dp))
            Spacer(Modifier.height(10.dp))
            BotaoVazado("Voltar ao catálogo", aoSair, modifier = Modifier.width(240.dp))
        }
    }
}
