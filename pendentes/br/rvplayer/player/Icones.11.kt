package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun IconeBandeira(
    modifier: Modifier = Modifier.size(22.dp),
    cor: Color = Cores.Fraco,
    preenchido: Boolean = false
) {
    Canvas(modifier) {
        linha(cor, .26f, .14f, .26f, .88f)
        caminho(cor, preenchido) {
            moveTo(size.width * .26f, size.height * .16f)
            cubicTo(size.width * .45f, size.height * .08f, size.width * .55f, size.height * .26f, size.width * .78f, size.height * .18f)
            lineTo(size.width * .78f, size.height * .56f)
            // Runs back from the right edge to the pole, so close() seals a shape that can be
            // filled.
            cubicTo(size.width * .55f, size.height * .64f, size.width * .45f, size.height * .46f, size.width * .26f, size.height * .54f)
            close()
        }
    }
}

@Composable
fun IconeLupa(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.Fraco) {
    Canvas(modifier) {
        // Radius uses minDimension so the lens stays round on a non-square canvas.
        drawCircle(cor, size.minDimension * .26f, p(.44f, .44f), style = traco(cor, 1.8f))
        linha(cor, .64f, .64f, .84f, .84f)
    }
}

@Composable
fun IconeCadeado(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.Fraco) {
    Canvas(modifier) {
        drawRoundRect(cor, topLeft = p(.22f, .44f), size = Size(size.width * .56f, size.height * .42f), cornerRadius = CornerRadius(3.dp.toPx()), style = traco(cor))
        // Start 180 with sweep 180 draws only the upper half of the oval, so the shackle is an
        // open arch. Its box runs .32 to .68, centred on .5.
        drawArc(color = cor, startAngle = 180f, sweepAngle = 180f, useCenter = false, topLeft = p(.32f, .16f), size = Size(size.width * .36f, size.height * .50f), style = traco(cor))
        linha(cor, .5f, .6f, .5f, .7f)
    }
}

@Composable
fun IconeGrade(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.Fraco) {
    Canvas(modifier) {
        // Each square is 28% of the width. Placed at .18 and .54, they leave an 8% gap (.18 + .28
        // = .46) and end at .82, matching the .18 margin.
        val m = size.width * .28f
        listOf(.18f to .18f, .54f to .18f, .18f to .54f, .54f to .54f).forEach { (x, y) ->
            drawRoundRect(cor, topLeft = p(x, y), size = Size(m, m), cornerRadius = CornerRadius(2.dp.toPx()), style = traco(cor))
        }
    }
}

@Composable
fun IconeLinhas(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.Fraco) {
    Canvas(modifier) {
        listOf(.26f, .50f, .74f).forEach { y ->
            drawCircle(cor, 1.4.dp.toPx(), p(.2f, y))
            linha(cor, .36f, y, .82f, y)
        }
    }
}
