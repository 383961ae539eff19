package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun IconeAltoFalante(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.texto,
    mudo: Boolean = false
) = Canvas(modifier) {
    caminho(cor) {
        moveTo(size.width * .14f, size.height * .40f)
        lineTo(size.width * .30f, size.height * .40f)
        lineTo(size.width * .50f, size.height * .22f)
        lineTo(size.width * .50f, size.height * .78f)
        lineTo(size.width * .30f, size.height * .60f)
        lineTo(size.width * .14f, size.height * .60f)
        close()
    }

    // When muted, the sound waves are replaced by a slash.
    if (!mudo) {
        caminho(cor) {
            moveTo(size.width * .64f, size.height * .36f)
            quadraticTo(size.width * .74f, size.height * .50f, size.width * .64f, size.height * .64f)
        }
        caminho(cor) {
            moveTo(size.width * .74f, size.height * .24f)
            quadraticTo(size.width * .92f, size.height * .50f, size.width * .74f, size.height * .76f)
        }
    } else {
        linha(cor, .18f, .16f, .82f, .86f)
    }
}

@Composable
fun IconeEnviar(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.acento
) = Canvas(modifier) {
    caminho(cor, preenchido = true) {
        moveTo(size.width * .15f, size.height * .18f)
        lineTo(size.width * .87f, size.height * .50f)
        lineTo(size.width * .15f, size.height * .82f)
        // Pulling this point back to .31 cuts the notch in the arrow's tail.
        lineTo(size.width * .31f, size.height * .50f)
        close()
    }
}

@Composable
fun IconeNivelDeVoz(
    modifier: Modifier = Modifier.size(18.dp),
    cor: Color = Cores.acento,
    nivel: Float = 0f
) = Canvas(modifier) {
    // Clamps the level so bars stay inside the canvas: at 1 the tallest bar is .78 high, spanning
    // .11 to .89.
    val nivelSeguro = nivel.coerceIn(0f, 1f)

    // Heights at level 0 are .20, .42 and .16; at level 1 they are .50, .78 and .50, so the middle
    // bar stays tallest.
    val alturas = floatArrayOf(
        .20f + (.30f * nivelSeguro),
        .42f + (.36f * nivelSeguro),
        .16f + (.34f * nivelSeguro)
    )

    alturas.forEachIndexed { indice, altura ->
        val posicaoX = .28f + (indice * .22f)
        val topo = .50f - (altura / 2f)
        val base = .50f + (altura / 2f)
        linha(cor, posicaoX, topo, posicaoX, base)
    }
}

@Composable
fun IconeEngrenagem(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco
) = Canvas(modifier) {
    val centro = Offset(size.width / 2f, size.height / 2f)
    // Using the smaller side keeps the gear round and inside a non-square canvas.
    val raioExterno = size.minDimension * .27f

    drawCircle(
        color = cor,
        radius = raioExterno,
        center = centro,
        style = traco(cor)
    )

    drawCircle(
        color = cor,
        radius = size.minDimension * .09f,
        center = centro,
        style = traco(cor)
    )

    repeat(8) { indice ->
        val angulo = Math.toRadians((indice * 45).toDouble())
        // Rays start at .29 of the smaller side, just outside the .27 ring, leaving a gap; they
        // end at .42.
        val inicioRaio = raioExterno + size.minDimension * .02f
        val fimRaio = size.minDimension * .42f

        drawLine(
            color = cor,
            start = Offset(
                centro.x + (cos(angulo) * inicioRaio).toFloat(),
                centro.y + (sin(angulo) * inicioRaio).toFloat()
            ),
            end = Offset(
                centro.x + (cos(angulo) * fimRaio).toFloat(),
                centro.y + (sin(angulo) * fimRaio).toFloat()
            ),
            strokeWidth = 2.6f.dp.toPx(),
            cap = StrokeCap.Round
        )
    }
}
