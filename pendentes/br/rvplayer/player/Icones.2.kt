package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun IconeMenu(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.texto) =
    Canvas(modifier) {
        linha(cor, 0.18f, 0.30f, 0.82f, 0.30f)
        linha(cor, 0.18f, 0.50f, 0.82f, 0.50f)
        linha(cor, 0.18f, 0.70f, 0.60f, 0.70f)
    }

@Composable
fun IconeInicio(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) =
    Canvas(modifier) {
        // Each pair is (y, end x); every line starts at 0.16, so lengths differ.
        listOf(0.28f to 0.82f, 0.50f to 0.62f, 0.72f to 0.90f).forEach { (y, ex) ->
            linha(cor, 0.16f, y, ex, y)
        }
    }

@Composable
fun IconeMaisAcoes(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) =
    Canvas(modifier) {
        // Dot radius is 7.5% of the shorter side: 1.5dp at the default 20dp.
        val r = size.minDimension * 0.075f
        listOf(0.26f, 0.50f, 0.74f).forEach {
            drawCircle(cor, r, p(0.5f, it))
        }
    }

@Composable
fun IconeFilme(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) =
    Canvas(modifier) {
        val c = Rect(p(0.15f, 0.24f), p(0.85f, 0.78f))
        // The corner radius is a fixed 3dp in pixels, so it does not scale with icon size.
        drawRoundRect(
            cor,
            c.topLeft,
            androidx.compose.ui.geometry.Size(c.width, c.height),
            CornerRadius(
                3.dp.toPx()
            ),
            traco(cor)
        )
        linha(cor, 0.15f, 0.42f, 0.85f, 0.42f)
        // Both slants run from the box top (0.24) to the divider (0.42), ending 0.07 further left.
        linha(cor, 0.34f, 0.24f, 0.27f, 0.42f)
        linha(cor, 0.56f, 0.24f, 0.49f, 0.42f)
    }

@Composable
fun IconeSerie(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) =
    Canvas(modifier) {
        val c = Rect(p(0.20f, 0.32f), p(0.85f, 0.80f))
        drawRoundRect(
            cor,
            c.topLeft,
            androidx.compose.ui.geometry.Size(c.width, c.height),
            CornerRadius(
                3.dp.toPx()
            ),
            traco(cor)
        )
        // Bars above the box narrow upward: box 0.65 wide, then 0.50, then 0.36.
        linha(cor, 0.28f, 0.24f, 0.78f, 0.24f)
        linha(cor, 0.35f, 0.16f, 0.71f, 0.16f)
    }
