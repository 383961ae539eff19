package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/** Estilo linear: traços arredondados, monoline. Todos desenhados em Canvas (sem assets). */

private fun DrawScope.traco(cor: Color, larg: Float = 3f): Stroke = Stroke(width = larg, cap = StrokeCap.Round)

/**
 * Stroke width is a fixed 3 px from traco, so these lines keep the same thickness at any icon
 * size.
 */
private fun DrawScope.linha(cor: Color, x1: Float, y1: Float, x2: Float, y2: Float) {
    drawLine(cor, p(x1, y1), p(x2, y2), traco(cor).width, StrokeCap.Round)
}

private fun DrawScope.caminho(cor: Color, preenchido: Boolean = false, bloco: Path.() -> Unit) {
    val p = Path().apply(bloco)
    if (preenchido) drawPath(p, cor)
    else drawPath(p, cor, style = Stroke(width = size.minDimension * 0.07f, cap = StrokeCap.Round))
}

@Composable
fun IconeDados(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        val rect = Rect(p(0.18f, 0.18f), p(0.82f, 0.82f))
        drawRoundRect(
            cor,
            topLeft = rect.topLeft,
            size = Size(rect.right - rect.left, rect.bottom - rect.top),
            cornerRadius = CornerRadius(4.dp.toPx()),
            style = traco(cor)
        )
        // pontos da face "cinco" do dado
        val raio = size.minDimension * 0.055f
        listOf(
            0.34f to 0.34f,
            0.66f to 0.34f,
            0.5f to 0.5f,
            0.34f to 0.66f,
            0.66f to 0.66f
        ).forEach { (x, y) ->
            drawCircle(cor, raio, p(x, y))
        }
    }
}

@Composable
fun IconeRecarregar(modifier: Modifier = Modifier.size(20.dp), cor: Color = Color.White) {
    Canvas(modifier) {
        // The arc starts at 40° and sweeps 280°, leaving an 80° gap for the arrowhead. useCenter
        // is false, so it stays an open stroke.
        drawArc(cor, 40f, 280f, false, p(0.20f, 0.20f), Size(size.width * 0.6f, size.height * 0.6f), style = traco(cor))
        linha(cor, 0.72f, 0.14f, 0.74f, 0.36f)
        linha(cor, 0.74f, 0.36f, 0.52f, 0.32f)
    }
}

@Composable
fun IconeProximo(modifier: Modifier = Modifier.size(20.dp), cor: Color = Color.White) {
    Canvas(modifier) {
        caminho(cor, true) {
            moveTo(size.width * 0.24f, size.height * 0.22f)
            lineTo(size.width * 0.64f, size.height * 0.50f)
            lineTo(size.width * 0.24f, size.height * 0.78f)
            close()
        }
        drawRect(cor, topLeft = p(0.68f, 0.22f), size = Size(size.width * 0.09f, size.height * 0.56f))
    }
}

@Composable
fun IconeSono(modifier: Modifier = Modifier.size(20.dp), cor: Color = Color.White) {
    Canvas(modifier) {
        // ampulheta: bases e diagonais cruzadas
        linha(cor, 0.28f, 0.18f, 0.72f, 0.18f)
        linha(cor, 0.28f, 0.82f, 0.72f, 0.82f)
        // The diagonals are drawn with caminho, so their stroke scales with size, unlike the bases
        // drawn with linha.
        caminho(cor) { moveTo(size.width * 0.32f, size.height * 0.18f); lineTo(size.width * 0.68f, size.height * 0.82f) }
        caminho(cor) { moveTo(size.width * 0.68f, size.height * 0.18f); lineTo(size.width * 0.32f, size.height * 0.82f) }
    }
}

@Composable
fun IconeSetaBaixo(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.texto) {
    Canvas(modifier) {
        // Both strokes end at the same point, forming the chevron tip.
        linha(cor, 0.28f, 0.42f, 0.5f, 0.64f)
        linha(cor, 0.72f, 0.42f, 0.5f, 0.64f)
    }
}
