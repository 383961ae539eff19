package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// Line between two points given as fractions of the canvas size
private fun DrawScope.linha(cor: Color, x1: Float, y1: Float, x2: Float, y2: Float) =
    drawLine(cor, Offset(x1 * size.width, y1 * size.height),
        Offset(x2 * size.width, y2 * size.height), 2.2f * density, StrokeCap.Round)

/**
 * Width is given in dp and multiplied by density to get pixels.
 */
fun DrawScope.traco(cor: Color, largura: Float = 2.4f) =
    Stroke(largura * density, cap = StrokeCap.Round, join = StrokeJoin.Round)

/**
 * The block gets an empty Path and must use pixel coordinates, unlike linha's fractions. Outlines
 * use traco's default 2.4 dp width.
 */
private fun DrawScope.caminho(cor: Color, preenchido: Boolean = false, bloco: Path.() -> Unit) {
    val p = Path().apply(bloco)
    if (preenchido) drawPath(p, cor) else drawPath(p, cor, style = traco(cor))
}

// ── fila ──
@Composable
fun IconeFila(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        linha(cor, .16f, .26f, .84f, .26f)
        linha(cor, .16f, .46f, .84f, .46f)
        // The third line stops at .50 to leave room for the triangle, which spans .62 to .86.
        linha(cor, .16f, .66f, .50f, .66f)
        caminho(cor, preenchido = true) {
            moveTo(size.width * .62f, size.height * .58f)
            lineTo(size.width * .86f, size.height * .72f)
            lineTo(size.width * .62f, size.height * .86f)
            close()
        }
    }
}

// ── mover ──
@Composable
fun IconeMover(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        linha(cor, .30f, .34f, .70f, .34f)
        linha(cor, .30f, .50f, .70f, .50f)
        linha(cor, .30f, .66f, .70f, .66f)
    }
}

// ── balão ──
@Composable
fun IconeBalao(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        drawRoundRect(
            cor, topLeft = p(.13f, .18f),
            size = androidx.compose.ui.geometry.Size(size.width * .74f, size.height * .46f),
            cornerRadius = CornerRadius(4.dp.toPx()), style = traco(cor)
        )
        // The tail is left open and starts at .63, just inside the bubble's bottom edge at .18 +
        // .46 = .64, so it meets the outline without a gap.
        caminho(cor) {
            moveTo(size.width * .30f, size.height * .63f)
            lineTo(size.width * .30f, size.height * .84f)
            lineTo(size.width * .52f, size.height * .63f)
        }
    }
}

// ── microfone (aberto / mudo) ──
@Composable
fun IconeMicrofone(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.texto, mudo: Boolean = false) {
    Canvas(modifier) {
        // Corner radius is half the capsule width (.13 of .26), so the top and bottom ends are
        // full semicircles.
        drawRoundRect(
            cor, topLeft = p(.37f, .12f),
            size = androidx.compose.ui.geometry.Size(size.width * .26f, size.height * .46f),
            cornerRadius = CornerRadius(size.width * .13f), style = traco(cor)
        )
        caminho(cor) {
            moveTo(size.width * .24f, size.height * .48f)
            cubicTo(size.width * .24f, size.height * .80f, size.width * .76f, size.height * .80f, size.width * .76f, size.height * .48f)
        }
        linha(cor, .50f, .78f, .50f, .90f)
        // The slash is drawn last so it crosses over the capsule and stand.
        if (mudo) linha(cor, .18f, .16f, .82f, .86f)
    }
}
