package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/**
 * Coordinates are fractions of the canvas, so every icon scales with the modifier's size.
 */
@Composable
fun IconeMais(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco,
) = Canvas(modifier) {
    linha(cor, 0.5f, 0.2f, 0.5f, 0.8f)
    linha(cor, 0.2f, 0.5f, 0.8f, 0.5f)
}

@Composable
fun IconeFechar(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco,
) = Canvas(modifier) {
    linha(cor, 0.24f, 0.24f, 0.76f, 0.76f)
    linha(cor, 0.76f, 0.24f, 0.24f, 0.76f)
}

@Composable
fun IconeCheck(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.sincronizado,
) = Canvas(modifier) {
    linha(cor, 0.20f, 0.52f, 0.42f, 0.74f)
    linha(cor, 0.42f, 0.74f, 0.80f, 0.28f)
}

@Composable
fun IconeOlho(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco,
    riscado: Boolean = false,
) = Canvas(modifier) {
    // The control points sit at 0.10 and 0.90 of the height, but a quadratic curve only gets
    // halfway to its control point. The midpoint is 0.25·0.5 + 0.5·0.1 + 0.25·0.5 = 0.30, so the
    // lids peak at 0.30 and 0.70 of the height.
    caminho(cor) {
        moveTo(size.width * 0.10f, size.height * 0.50f)
        quadraticTo(
            size.width * 0.50f,
            size.height * 0.10f,
            size.width * 0.90f,
            size.height * 0.50f,
        )
        quadraticTo(
            size.width * 0.50f,
            size.height * 0.90f,
            size.width * 0.10f,
            size.height * 0.50f,
        )
        close()
    }
    // The radius comes from minDimension, so the pupil stays round even when the canvas is not
    // square.
    drawCircle(
        color = cor,
        radius = size.minDimension * 0.12f,
        center = p(0.5f, 0.5f),
        style = traco(cor),
    )
    if (riscado) {
        linha(cor, 0.18f, 0.82f, 0.82f, 0.18f)
    }
}

@Composable
fun IconeVoltar(
    modifier: Modifier = Modifier.size(24.dp),
    cor: Color = Color.White,
) = Canvas(modifier) {
    linha(cor, 0.60f, 0.20f, 0.36f, 0.50f)
    linha(cor, 0.36f, 0.50f, 0.60f, 0.80f)
}

private const val TRACO = 1.6f

/**
 * largura is in dp and is converted with the current density.
 */
private fun DrawScope.traco(cor: Color, largura: Float = TRACO): Stroke =
    Stroke(
        width = largura.dp.toPx(),
        cap = StrokeCap.Round,
    )

private fun DrawScope.linha(
    cor: Color,
    x1: Float,
    y1: Float,
    x2: Float,
    y2: Float,
) {
    // The stroke width is fixed in dp and does not scale with the canvas. On a 20 dp icon, 1.6 dp
    // is 8% of the width.
    drawLine(
        color = cor,
        start = Offset(size.width * x1, size.height * y1),
        end = Offset(size.width * x2, size.height * y2),
        strokeWidth = TRACO.dp.toPx(),
        cap = StrokeCap.Round,
    )
}

private fun DrawScope.caminho(
    cor: Color,
    preenchido: Boolean = false,
    bloco: Path.() -> Unit,
) {
    val caminho =
        Path().apply(bloco)
    if (preenchido) {
        drawPath(caminho, cor)
    } else {
        drawPath(caminho, cor, style = traco(cor))
    }
}

// Point at the given fractions of the drawing area's width and height.
private fun DrawScope.p(
    x: Float,
    y: Float,
): Offset = Offset(size.width * x, size.height * y)
