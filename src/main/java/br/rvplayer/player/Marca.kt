/*
 * Draws a brand mark: a text label beside a triangle whose outline grows from its first corner as
 * an animated progress value goes from 0 to 1. A state flag flips once after the first composition
 * to start the animation, and the canvas reads the progress on every frame.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

// Logo: the "RV" text followed by a play triangle whose outline is traced in
// with an animated dash phase once the composable enters the composition.
@Composable
fun Marca(z: Boolean = true) {
    // With z false this starts true, so progress is already 1 and the outline appears fully drawn
    // with no animation.
    var started by remember { mutableStateOf(!z) }
    // Keyed on Unit, this runs once each time the composable enters composition, and flipping the
    // flag then gives the animation a change from 0 to 1.
    LaunchedEffect(Unit) {
        started = true
    }
    val enter = animateFloatAsState(
        targetValue = if (started) 1f else 0f,
        animationSpec = tween(1000, 250, SAIDA),
        label = "traco",
    )
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text("RV", color = Cores.texto, style = Tipo.marca)
        Spacer(Modifier.width(9.dp))
        Canvas(modifier = Modifier.size(15.dp, 17.dp)) {
            val path = Path()
            path.moveTo(size.width * 0.10f, size.height * 0.09f)
            path.lineTo(size.width * 0.88f, size.height * 0.50f)
            path.lineTo(size.width * 0.10f, size.height * 0.91f)
            path.close()
            // Dash and gap are each 3.2 heights long, more than the triangle's perimeter of about
            // 2.4 heights, so a single dash can cover the whole outline.
            val gap = size.height * 3.2f
            // The phase shifts the pattern by gap times (1 - progress), so only the first gap ×
            // progress of the path lands in the dash. At 0.5 that is 1.6 heights, and from about
            // 0.76 the outline is closed.
            drawPath(
                path = path,
                color = Cores.acento,
                style = Stroke(
                    width = 1.7.dp.toPx(),
                    pathEffect = PathEffect.dashPathEffect(floatArrayOf(gap, gap), gap * (1f - enter.value)),
                ),
            )
        }
    }
}
