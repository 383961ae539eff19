package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

// Ícones desenhados à mão (Canvas), com cor e tamanho passados como parâmetros.

@Composable
fun IconePular(modifier: Modifier = Modifier.size(22.dp), color: Color = Color.White, ativo: Boolean = true) {
    Canvas(modifier) {
        // Dois triângulos apontando a mesma direção; ativo = false inverte o sentido.
        val s = if (ativo) 1f else -1f
        caminho(color, true) {
            val cx = 0.5f + 0.02f * s
            moveTo(size.width * (cx - 0.20f * s), size.height * 0.24f)
            lineTo(size.width * (cx + 0.18f * s), size.height * 0.50f)
            lineTo(size.width * (cx - 0.20f * s), size.height * 0.76f)
            close()
        }
        caminho(color, true) {
            // The second triangle sits 0.34 further along the same direction, so the pair flips
            // together.
            val cx = 0.5f + 0.36f * s
            moveTo(size.width * (cx - 0.20f * s), size.height * 0.24f)
            lineTo(size.width * (cx + 0.18f * s), size.height * 0.50f)
            lineTo(size.width * (cx - 0.20f * s), size.height * 0.76f)
            close()
        }
    }
}

@Composable
fun IconeExpandir(modifier: Modifier = Modifier.size(20.dp), color: Color = Color.White, ativo: Boolean = false) {
    Canvas(modifier) {
        if (!ativo) {
            // Expandir: setas diagonais apontando para dois cantos opostos
            linha(color, 0.20f, 0.20f, 0.42f, 0.42f)   // seta no canto
            linha(color, 0.20f, 0.20f, 0.20f, 0.40f)
            linha(color, 0.20f, 0.20f, 0.40f, 0.20f)
            linha(color, 0.80f, 0.80f, 0.58f, 0.58f)
            linha(color, 0.80f, 0.80f, 0.80f, 0.60f)
            linha(color, 0.80f, 0.80f, 0.60f, 0.80f)
        } else {
            // Recolher: setas apontando pra dentro
            linha(color, 0.20f, 0.20f, 0.42f, 0.42f)
            // In both states the diagonals are the same; only the arrowhead strokes move from the
            // outer corners (0.20/0.80) to the inner ends (0.42/0.58).
            linha(color, 0.42f, 0.22f, 0.42f, 0.42f)
            linha(color, 0.22f, 0.42f, 0.42f, 0.42f)
            linha(color, 0.80f, 0.80f, 0.58f, 0.58f)
            linha(color, 0.58f, 0.78f, 0.58f, 0.58f)
            linha(color, 0.78f, 0.58f, 0.58f, 0.58f)
        }
    }
}

@Composable
fun IconeEpisodios(modifier: Modifier = Modifier.size(20.dp), color: Color = Color.White) {
    Canvas(modifier) {
        // Três bolinhas à esquerda + três barras: lista de episódios
        val x = 0.22f
        linha(color, 0.38f, 0.28f, 0.82f, 0.28f)
        linha(color, 0.38f, 0.50f, 0.82f, 0.50f)
        linha(color, 0.38f, 0.72f, 0.82f, 0.72f)
        // minDimension keeps the dots round on a non-square canvas: 0.05 of 20dp gives a 1dp
        // radius.
        drawCircle(color, radius = size.minDimension * 0.05f, center = p(x, 0.28f))
        drawCircle(color, radius = size.minDimension * 0.05f, center = p(x, 0.50f))
        drawCircle(color, radius = size.minDimension * 0.05f, center = p(x, 0.72f))
    }
}

@Composable
fun IconeFaixas(modifier: Modifier = Modifier.size(20.dp), color: Color = Color.White) {
    Canvas(modifier) {
        // Losango de faixas (camadas)
        caminho(color) {
            moveTo(size.width * 0.5f, size.height * 0.18f)
            lineTo(size.width * 0.85f, size.height * 0.38f)
            lineTo(size.width * 0.5f, size.height * 0.58f)
            lineTo(size.width * 0.15f, size.height * 0.38f)
            close()
        }
        // Placed just below the diamond's lower edge (0.58) to draw a second layer as a V.
        linha(color, 0.15f, 0.56f, 0.50f, 0.76f)
        linha(color, 0.85f, 0.56f, 0.50f, 0.76f)
    }
}

@Composable
fun IconeCelular(modifier: Modifier = Modifier.size(20.dp), color: Color = Cores.fraco) {
    Canvas(modifier) {
        // Retângulo vertical arredondado — o "aspecto de celular"
        val rect = Rect(p(0.32f, 0.14f), p(0.68f, 0.86f))
        drawRoundRect(
            color = color,
            topLeft = rect.topLeft,
            size = Size(rect.width, rect.height),
            cornerRadius = CornerRadius(3.dp.toPx()),
            style = traco(color),
        )
        // Short bar (0.12 wide) near the bottom of the 0.36 × 0.72 body.
        linha(color, 0.44f, 0.76f, 0.56f, 0.76f)
    }
}
