package br.rvplayer.player

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.dp

private fun valorDaVinheta(state: MutableIntState): Int = state.intValue

// Só dispara a ação quando o estado da vinheta está em zero.
private fun chamarSeNoInicio(function: () -> Unit, state: MutableIntState) {

                                                        if (valorDaVinheta(state) == 0) {
                                                            function()
                                                        }

}

/**
 * Coroa desenhada em Canvas: corpo em degradê dourado com uma faceta clareada
 * e outra escurecida, faixa de base, traço claro e três pedras nas pontas.
 * Quando [animar] e o movimento não está reduzido, um reflexo desliza sobre a
 * coroa e um brilho em cruz cintila perto da ponta direita.
 */
@Composable
fun Coroa(
    modifier: Modifier = Modifier.size(18.dp),
    animar: Boolean = true
) {
    // -1 lies outside both ranges checked further down, so with the animation off neither the
    // light band nor the sparkle is drawn. The values 0.42 to 0.45 and 0.70 to 1 of each 3200 ms
    // cycle draw nothing extra.
    val progressoReflexo = if (animar && !Movimento.reduzido) {
        rememberInfiniteTransition(label = "coroa").animateFloat(
            initialValue = 0f,
            targetValue = 1f,
            animationSpec = infiniteRepeatable(tween(3200, easing = LinearEasing), RepeatMode.Restart),
            label = "reflexo"
        ).value
    } else {
        -1f
    }
    // Every coordinate is a fraction of the size, so the drawing scales with the modifier. A
    // non-square size stretches the shape.
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        // ponto em frações da largura e da altura
        fun pt(x: Float, y: Float) = Offset(w * x, h * y)
        // perfil: três pontas sobre uma base reta.
        val coroa = Path().apply {
            // The base sits at 0.80. The outer tips at 0.36 and the centre tip at 0.24 match the
            // stone centres drawn below.
            moveTo(w * 0.15f, h * 0.80f)
            lineTo(w * 0.08f, h * 0.36f)
            lineTo(w * 0.33f, h * 0.55f)
            lineTo(w * 0.50f, h * 0.24f)
            lineTo(w * 0.67f, h * 0.55f)
            lineTo(w * 0.92f, h * 0.36f)
            lineTo(w * 0.85f, h * 0.80f)
            close()
        }
        // corpo em degradê vertical, do dourado claro ao mais escuro.
        drawPath(
            path = coroa,
            brush = Brush.verticalGradient(
                listOf(Color(0xFFFFF07A), Color(0xFFFFC21A), Color(0xFFF29A00)),
                startY = h * 0.24f,
                endY = h * 0.80f
            )
        )
        // faceta esquerda clareada.
        val coroaIluminada = Path().apply {
            moveTo(w * 0.08f, h * 0.36f)
            lineTo(w * 0.33f, h * 0.55f)
            lineTo(w * 0.30f, h * 0.80f)
            lineTo(w * 0.15f, h * 0.80f)
            close()
        }
        // These facets are drawn after the body so they tint it.
        drawPath(coroaIluminada, Color.White.copy(alpha = 0.28f))
        // faceta direita escurecida.
        val coroaSombreada = Path().apply {
            moveTo(w * 0.67f, h * 0.55f)
            lineTo(w * 0.92f, h * 0.36f)
            lineTo(w * 0.85f, h * 0.80f)
            lineTo(w * 0.70f, h * 0.80f)
            close()
        }
        drawPath(coroaSombreada, Color(0xFFB86E00).copy(alpha = 0.30f))
        // faixa de base com degradê próprio.
        val baseLarga = Path().apply {
            // The band spans 0.72 to 0.88, so it runs past the body's bottom at 0.80.
            moveTo(w * 0.14f, h * 0.72f)
            lineTo(w * 0.86f, h * 0.72f)
            lineTo(w * 0.85f, h * 0.88f)
            lineTo(w * 0.15f, h * 0.88f)
            close()
        }
        drawPath(
            baseLarga,
            Brush.verticalGradient(
                listOf(Color(0xFFFFD43B), Color(0xFFE08A00)),
                startY = h * 0.72f,
                endY = h * 0.88f
            )
        )
        // traço horizontal claro sobre a faixa de base.
        drawLine(
            color = Color.White.copy(alpha = 0.55f),
            start = pt(0.17f, 0.735f),
            end = pt(0.83f, 0.735f),
            strokeWidth = h * 0.025f
        )

        // faixa de luz diagonal que atravessa a coroa na primeira parte do
        // ciclo (0..0.42).
        if (progressoReflexo in 0f..0.42f) {
            // Here t goes from 0 to 1. For example, progress 0.21 gives t 0.5 and deslize 0.5.
            val t = progressoReflexo / 0.42f
            // deslize runs from -0.35 to 1.35. At the start the band's widest edge reaches only
            // 0.05, and at the end its left edge is past 1, so it enters and leaves fully outside
            // the width.
            val deslize = -0.35f + t * 1.7f
            val faixaDeLuz = Path().apply {
                moveTo(w * deslize, h * 0.95f)
                lineTo(w * (deslize + 0.16f), h * 0.95f)
                lineTo(w * (deslize + 0.40f), h * 0.10f)
                lineTo(w * (deslize + 0.24f), h * 0.10f)
                close()
            }
            // recortada na forma dada, a faixa nunca pinta fora dela.
            fun pintarRecortado(forma: Path, cor: Color) {
                withTransform({ clipPath(forma) }) {
                    drawPath(faixaDeLuz, cor)
                }
            }
            // This is drawn before the stones, so they stay on top of the light.
            pintarRecortado(coroa, Color.White.copy(alpha = 0.55f))
            // e passa pela faixa de base também.
            pintarRecortado(baseLarga, Color.White.copy(alpha = 0.45f))
        }
        // pedras nas três pontas, com degradê radial e um ponto de brilho.
        for (c in listOf(
            pt(0.08f, 0.33f),
            pt(0.50f, 0.20f),
            pt(0.92f, 0.33f)
        )) {
            // The radius uses only the width, so stones stay round if the size is not square.
            val raio = w * 0.075f
            drawCircle(
                brush = Brush.radialGradient(
                    listOf(Color(0xFFFFF6B0), Color(0xFFFFC21A), Color(0xFFE08A00)),
                    center = c + Offset(-raio * 0.35f, -raio * 0.35f),
                    radius = raio * 1.4f
                ),
                radius = raio,
                center = c
            )
            drawCircle(
                color = Color.White.copy(alpha = 0.9f),
                radius = raio * 0.32f,
                center = c + Offset(-raio * 0.32f, -raio * 0.32f)
            )
        }

        // brilho em cruz perto da ponta direita, cintilando entre 0.45 e 0.70
        // do ciclo.
        if (progressoReflexo in 0.45f..0.70f) {
            val t = (progressoReflexo - 0.45f) / 0.25f
            // The brightness rises 0 to 1 and back, peaking at progress 0.575. For example, 0.5
            // gives t 0.2 and brilho 0.4.
            val brilho = if (t < 0.5f) t * 2f else (1f - t) * 2f
            val estrela = pt(0.86f, 0.24f)
            // The size shrinks to zero at both ends of the window, together with the alpha.
            val raio = w * 0.16f * brilho
            drawLine(
                color = Color.White.copy(alpha = brilho * 0.95f),
                start = estrela + Offset(-raio, 0f),
                end = estrela + Offset(raio, 0f),
                strokeWidth = w * 0.035f
            )
            drawLine(
                color = Color.White.copy(alpha = brilho * 0.95f),
                start = estrela + Offset(0f, -raio),
                end = estrela + Offset(0f, raio),
                strokeWidth = w * 0.035f
            )
        }
    }
}
