package br.rvplayer.player

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Coroa pousada sobre a borda do avatar, no ponto do anel a 45º em direção
 * ao canto superior direito. Sem tamanho dado, ela acompanha o diâmetro.
 */
@Composable
fun BoxScope.CoroaNaBorda(
    diametro: Dp,
    sombra: Dp = 0.dp,
    espessura: Dp = 3.dp,
    tamanho: Dp? = null,
) {
    // 38% of the diameter, kept between 14 and 36 dp. A 64 dp avatar gives 24.3 dp, and 120 dp
    // gives 36.
    val lado = tamanho ?: (diametro.value * 0.38f).coerceIn(14f, 36f).dp
    // Radius to the middle of the ring times cos 45°, giving the x and y distance to the 45°
    // point. With diameter 64 and thickness 3 this is (32 + 1.5) × 0.7071 ≈ 23.7 dp.
    val corte = (diametro / 2 + espessura / 2) * 0.7071f
    Coroa(
        // Centro do avatar deslocado pelo corte a 45º, com a coroa centrada
        // nesse ponto e puxada um pouco para a direita.
        Modifier.align(Alignment.TopStart).offset(
            x = (diametro / 2 + sombra) + corte - lado / 2 + lado * 0.18f,
            y = (diametro / 2 + sombra) - corte - lado / 2,
        ).size(lado),
    )
}

private val OURO = Color(0xFFF2C14E)
private val OURO_ESCURO = Color(0xFFB8860B)

/**
 * Desenha o anel da moldura em volta da foto. NENHUMA não desenha nada.
 * A aurora gira continuamente, exceto com movimento reduzido.
 */
@Composable
fun Modifier.molduraPremium(moldura: MolduraDoAvatar, espessura: Dp = 3.dp): Modifier {
    if (moldura == MolduraDoAvatar.NENHUMA) return this
    // Linear 0 to 360 over 6 s with Restart, so 360 wraps to 0 with no jump. Other frames and
    // reduced motion stay at 0.
    val giro = if (moldura == MolduraDoAvatar.AURORA && !Movimento.reduzido) {
        rememberInfiniteTransition(label = "aurora").animateFloat(
            0f, 360f, infiniteRepeatable(tween(6000, easing = LinearEasing), RepeatMode.Restart),
            label = "giro",
        ).value
    } else {
        0f
    }
    val acento = Cores.acento
    return drawBehind {
        val s = espessura.toPx()
        val raio = size.minDimension / 2f + s
        val pincel = when (moldura) {
            // First and last colors match, so the sweep seam does not show.
            MolduraDoAvatar.AURORA ->
                Brush.sweepGradient(
                    listOf(
                        Color(0xFF5BE9B9),
                        Color(0xFF7FC4FF),
                        Color(0xFFB49BFF),
                        Color(0xFFFF8FC7),
                        OURO,
                        Color(0xFF5BE9B9),
                    ),
                    center,
                )
            MolduraDoAvatar.OURO -> Brush.sweepGradient(
                listOf(OURO, OURO_ESCURO, OURO, OURO_ESCURO, OURO),
                center,
            )
            else -> Brush.linearGradient(listOf(acento, acento))
        }
        // Roda a área de desenho em volta do centro antes de traçar o anel.
        val canvas = drawContext.canvas
        val area = drawContext.size
        // The finally restores the canvas even if drawing throws, so the rotation never reaches
        // later drawing.
        canvas.save()
        try {
            drawContext.transform.rotate(giro, center)
            drawCircle(pincel, radius = raio, style = Stroke(width = s))
        } finally {
            canvas.restore()
            drawContext.size = area
        }
    }
}
