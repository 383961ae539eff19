package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// =============================================================================
//  ÍCONES — desenhados em Canvas Compose.
//  Cada ícone é um Composable reutilizável.
// =============================================================================

private fun DrawScope.traco(cor: Color, espessura: Float = 1.6f): Stroke =
    Stroke(
        width = espessura,
        cap = StrokeCap.Round,
        join = StrokeJoin.Round
    )

// Ponto em coordenadas relativas (0..1) ao tamanho do Canvas.
private fun DrawScope.fractionOffset(x: Float, y: Float): Offset =
    Offset(size.width * x, size.height * y)

@Composable
fun IconeTablet(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco
) {
    Canvas(modifier) {
        val retangulo = Rect(fractionOffset(0.20f, 0.14f), fractionOffset(0.80f, 0.86f))
        // The corner radius is fixed at 3 dp, whatever the icon's size. The outline covers 60% of
        // the width and 72% of the height.
        drawRoundRect(
            color = cor,
            topLeft = retangulo.topLeft,
            size = retangulo.size,
            cornerRadius = CornerRadius(
                3.dp.toPx(),
                3.dp.toPx()
            ),
            style = traco(cor)
        )
        // The dot sits at 0.78 height, inside the bottom edge at 0.86. On a 60 px canvas its
        // radius is 2.1 px.
        drawCircle(
            color = cor,
            radius = size.minDimension * 0.035f,
            center = fractionOffset(0.50f, 0.78f)
        )
    }
}

@Composable
fun IconeQr(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco
) {
    Canvas(modifier) {
        val quadrados = listOf(
            0.20f to 0.20f,
            0.62f to 0.20f,
            0.20f to 0.62f
        )
        // Each outlined square spans 18% of the side. At 0.20 and 0.62 they end at 0.38 and 0.80,
        // leaving a 0.24 gap between them.
        for ((ox, oy) in quadrados) {
            drawRect(
                color = cor,
                topLeft = fractionOffset(ox, oy),
                size = Size(
                    size.width * 0.18f,
                    size.height * 0.18f
                ),
                style = traco(cor)
            )
        }
        // No style is given, so this small square is drawn filled, not outlined. It covers 0.66 to
        // 0.76, inside the bottom-right quarter.
        drawRect(
            color = cor,
            topLeft = fractionOffset(0.66f, 0.66f),
            size = Size(size.width * 0.10f, size.height * 0.10f)
        )
    }
}

@Composable
fun IconeCompartilhar(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco
) {
    Canvas(modifier) {
        linha(cor, 0.50f, 0.74f, 0.50f, 0.20f)
        linha(cor, 0.32f, 0.38f, 0.50f, 0.20f)
        linha(cor, 0.68f, 0.38f, 0.50f, 0.20f)
        // This path is never closed, so the top of the tray stays open.
        caminho(cor) {
            moveTo(size.width * 0.24f, size.height * 0.52f)
            lineTo(size.width * 0.24f, size.height * 0.84f)
            lineTo(size.width * 0.76f, size.height * 0.84f)
            lineTo(size.width * 0.76f, size.height * 0.52f)
        }
    }
}

@Composable
fun IconeLista(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco
) {
    Canvas(modifier) {
        caminho(cor) {
            moveTo(size.width * 0.28f, size.height * 0.18f)
            lineTo(size.width * 0.72f, size.height * 0.18f)
            lineTo(size.width * 0.72f, size.height * 0.84f)
            lineTo(size.width * 0.50f, size.height * 0.66f)
            lineTo(size.width * 0.28f, size.height * 0.84f)
            // Closing the path draws the top edge back to the start point.
            close()
        }
    }
}
