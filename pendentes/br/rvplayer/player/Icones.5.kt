package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

@Composable
fun IconeLixeira(modifier: Modifier = Modifier.size(20.dp), color: Color = Cores.erro) {
    Canvas(modifier) {
        linha(color, 0.18f, 0.28f, 0.82f, 0.28f)
        linha(color, 0.40f, 0.28f, 0.40f, 0.20f)
        linha(color, 0.60f, 0.28f, 0.60f, 0.20f)
        linha(color, 0.40f, 0.20f, 0.60f, 0.20f)
        caminho(color) {
            moveTo(size.width * 0.26f, size.height * 0.28f)
            lineTo(size.width * 0.31f, size.height * 0.82f)
            lineTo(size.width * 0.69f, size.height * 0.82f)
            lineTo(size.width * 0.74f, size.height * 0.28f)
        }
    }
}

@Composable
fun IconeSol(modifier: Modifier = Modifier.size(20.dp), color: Color = Cores.fraco) {
    Canvas(modifier) {
        // The circle radius is 0.19 of the shorter side, leaving a gap before the rays start.
        drawCircle(color, radius = size.minDimension * 0.19f, center = center, style = traco(color))
        // Eight rays, one every 45 degrees around the centre
        repeat(8) { index ->
            val radios = Math.toRadians((index * 45).toDouble())
            // Angle zero points right and y grows downward, so the rays run clockwise; at index 1
            // (45°) cos and sin are both about 0.707, giving a ray from 0.712 to 0.797 on each
            // axis.
            val x = cos(radios).toFloat()
            val y = sin(radios).toFloat()
            linha(color, 0.50f + x * 0.30f, 0.50f + y * 0.30f, 0.50f + x * 0.42f, 0.50f + y * 0.42f)
        }
    }
}

@Composable
fun IconeLua(modifier: Modifier = Modifier.size(20.dp), color: Color = Cores.fraco) {
    Canvas(modifier) {
        caminho(color) {
            moveTo(size.width * 0.68f, size.height * 0.20f)
            // The first curve is the inner edge between the two tips; the second curve returns by
            // the outer edge, forming the crescent.
            cubicTo(size.width * 0.38f, size.height * 0.28f, size.width * 0.38f, size.height * 0.72f, size.width * 0.68f, size.height * 0.80f)
            cubicTo(size.width * 0.30f, size.height * 0.86f, size.width * 0.14f, size.height * 0.14f, size.width * 0.68f, size.height * 0.20f)
            close()
        }
    }
}

@Composable
fun IconePlay(modifier: Modifier = Modifier.size(24.dp), color: Color = Color.White) {
    Canvas(modifier) {
        caminho(color, true) {
            moveTo(size.width * 0.28f, size.height * 0.18f)
            lineTo(size.width * 0.82f, size.height * 0.50f)
            lineTo(size.width * 0.28f, size.height * 0.82f)
            close()
        }
    }
}

@Composable
fun IconePausa(modifier: Modifier = Modifier.size(24.dp), color: Color = Color.White) {
    Canvas(modifier) {
        // Bars 0.13 wide at 0.28 and 0.59 leave equal 0.28 margins on both sides.
        drawRect(color, topLeft = p(0.28f, 0.20f), size = Size(size.width * 0.13f, size.height * 0.60f))
        drawRect(color, topLeft = p(0.59f, 0.20f), size = Size(size.width * 0.13f, size.height * 0.60f))
    }
}
