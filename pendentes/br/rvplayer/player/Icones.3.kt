package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Outline icons (live, profile, star, clock and sync) drawn on a Canvas with the shared
// drawing helpers traco, linha, caminho and p.
@Composable
fun IconeAoVivo(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        val tela = Rect(p(0.16f, 0.44f), p(0.84f, 0.84f))
        drawRoundRect(cor, tela.topLeft, tela.size, CornerRadius(3.dp.toPx()), traco(cor))
        linha(cor, 0.5f, 0.44f, 0.30f, 0.18f)
        linha(cor, 0.5f, 0.44f, 0.70f, 0.18f)
    }
}

@Composable
fun IconePerfil(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        drawCircle(cor, size.minDimension * 0.17f, p(0.5f, 0.36f), style = traco(cor))
        caminho(cor) {
            moveTo(size.width * 0.22f, size.height * 0.82f)
            cubicTo(
                size.width * 0.26f, size.height * 0.60f,
                size.width * 0.74f, size.height * 0.60f,
                size.width * 0.78f, size.height * 0.82f,
            )
        }
    }
}

@Composable
fun IconeEstrela(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco,
    preenchido: Boolean = false,
) {
    Canvas(modifier) {
        caminho(cor, preenchido) {
            val cx = size.width / 2f
            // The star reaches a full radius above its centre but only about 0.81 of it below, so
            // the centre is moved slightly down.
            val cy = size.height * 0.52f
            val ext = size.minDimension * 0.36f
            // At 20dp the outer radius is 7.2dp and the inner about 3.3dp.
            val int = ext * 0.46f
            // Ten vertices alternate outer and inner radius every 36 degrees; starting at -90 puts
            // the first outer point straight up, since screen y grows downward.
            for (i in 0 until 10) {
                val raio = if (i % 2 == 0) ext else int
                val ang = Math.toRadians((-90 + i * 36).toDouble())
                val x = cx + raio * kotlin.math.cos(ang).toFloat()
                val y = cy + raio * kotlin.math.sin(ang).toFloat()
                if (i == 0) moveTo(x, y) else lineTo(x, y)
            }
            close()
        }
    }
}

@Composable
fun IconeRelogio(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        drawCircle(cor, size.minDimension * 0.36f, center, style = traco(cor))
        linha(cor, 0.5f, 0.30f, 0.5f, 0.52f)
        linha(cor, 0.5f, 0.52f, 0.66f, 0.60f)
    }
}

@Composable
fun IconeSincronia(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        // The upper arrow points right and the lower one left; each head meets its shaft at the
        // tip.
        linha(cor, 0.20f, 0.38f, 0.80f, 0.38f)
        linha(cor, 0.66f, 0.24f, 0.80f, 0.38f)
        linha(cor, 0.80f, 0.62f, 0.20f, 0.62f)
        linha(cor, 0.34f, 0.76f, 0.20f, 0.62f)
    }
}
