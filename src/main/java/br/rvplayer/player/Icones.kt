/*
 * Draws the app's icons by hand on Compose Canvases. Each icon is a composable that takes a
 * modifier for its size and a colour, and a few also take a flag that switches between two
 * variants. Coordinates are fractions of the canvas width and height, turned into pixels at draw
 * time, so an icon scales with whatever size the modifier sets. Most shapes go through four
 * private DrawScope helpers: linha draws a round-capped segment, caminho builds a Path and fills
 * or strokes it, traco makes the shared stroke, and p turns fractions into an Offset. Circle radii
 * follow the smaller canvas side while line ends follow each axis separately, so a non-square
 * modifier stretches lines but keeps circles round.
 */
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
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import kotlin.math.cos
import kotlin.math.sin

/**
 * Plus sign: a vertical and a horizontal stroke crossing at the centre, each spanning 0.2 to 0.8
 * of its axis.
 */
@Composable
fun IconeMais(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco,
) = Canvas(modifier) {
    linha(cor, 0.5f, 0.2f, 0.5f, 0.8f)
    linha(cor, 0.2f, 0.5f, 0.8f, 0.5f)
}

/**
 * Close icon: two diagonals from 0.24 to 0.76 that cross at the centre.
 */
@Composable
fun IconeFechar(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco,
) = Canvas(modifier) {
    linha(cor, 0.24f, 0.24f, 0.76f, 0.76f)
    linha(cor, 0.76f, 0.24f, 0.24f, 0.76f)
}

/**
 * Check mark from two strokes that share the corner (0.42, 0.74). The short arm comes down from
 * the left and the long arm rises to the top right.
 */
@Composable
fun IconeCheck(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.sincronizado,
) = Canvas(modifier) {
    linha(cor, 0.20f, 0.52f, 0.42f, 0.74f)
    linha(cor, 0.42f, 0.74f, 0.80f, 0.28f)
}

/**
 * Eye outline with a pupil. When riscado is true, a slash is drawn over the whole drawing from the
 * lower left to the upper right.
 */
@Composable
fun IconeOlho(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco,
    riscado: Boolean = false,
) = Canvas(modifier) {
    caminho(cor) {
        // Both quadratic curves end at 0.10 and 0.90 of the width. A quadratic reaches only
        // halfway toward its control point, so with controls at 0.10 and 0.90 of the height the
        // eye spans 0.30 to 0.70 of the height (0.25·0.5 + 0.5·0.10 + 0.25·0.5 = 0.30).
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
    // The pupil radius follows the smaller side, so it stays round on a non-square canvas; on a 20
    // dp square it is 2.4 dp.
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
    // Back chevron pointing left with its vertex at (0.36, 0.50). It defaults to white and to 24
    // dp, larger than most icons here.
    linha(cor, 0.60f, 0.20f, 0.36f, 0.50f)
    linha(cor, 0.36f, 0.50f, 0.60f, 0.80f)
}

/**
 * Stroke width in dp used by linha and, by default, by traco. Changing it thickens or thins the
 * outlines of nearly every icon at once.
 */
private const val TRACO = 1.6f

/**
 * Builds the round-capped Stroke used for outlined circles, rectangles and paths. largura is in dp
 * and is converted to pixels with the current density, so IconeLupa's 1.8 becomes 1.8 dp.
 */
private fun DrawScope.traco(cor: Color, largura: Float = TRACO): Stroke =
    Stroke(
        width = largura.dp.toPx(),
        cap = StrokeCap.Round,
    )

/**
 * Draws one segment between two points given as fractions of the canvas size, using TRACO and
 * round caps. On a 20 dp canvas, x1 = 0.5 lands 10 dp from the left edge.
 */
private fun DrawScope.linha(
    cor: Color,
    x1: Float,
    y1: Float,
    x2: Float,
    y2: Float,
) {
    drawLine(
        color = cor,
        start = Offset(size.width * x1, size.height * y1),
        end = Offset(size.width * x2, size.height * y2),
        strokeWidth = TRACO.dp.toPx(),
        cap = StrokeCap.Round,
    )
}

/**
 * Runs bloco on a new Path, then fills the path when preenchido is true and otherwise strokes it
 * with traco. A path that is not closed stays open when stroked, which gives the door, bin,
 * share-box and speech-bubble tail shapes their open side.
 */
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

@Composable
fun IconeMenu(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.texto) =
    Canvas(modifier) {
        // Three lines at 0.30, 0.50 and 0.70 of the height; the last one is shorter and ends at
        // 0.60 of the width.
        linha(cor, 0.18f, 0.30f, 0.82f, 0.30f)
        linha(cor, 0.18f, 0.50f, 0.82f, 0.50f)
        linha(cor, 0.18f, 0.70f, 0.60f, 0.70f)
    }

@Composable
fun IconeInicio(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) =
    Canvas(modifier) {
        // Each pair is (height, end x). All three lines start at 0.16 of the width, so their
        // lengths are 0.66, 0.46 and 0.74.
        listOf(0.28f to 0.82f, 0.50f to 0.62f, 0.72f to 0.90f).forEach { (y, ex) ->
            linha(cor, 0.16f, y, ex, y)
        }
    }

@Composable
fun IconeMaisAcoes(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) =
    Canvas(modifier) {
        // Three stacked dots. r is 0.075 of the smaller side, 1.5 dp on the default 20 dp canvas,
        // and the dots are filled because no style is given.
        val r = size.minDimension * 0.075f
        listOf(0.26f, 0.50f, 0.74f).forEach {
            drawCircle(cor, r, p(0.5f, it))
        }
    }

@Composable
fun IconeFilme(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) =
    Canvas(modifier) {
        // The Rect built from two corner points covers 0.15–0.85 of the width by 0.24–0.78 of the
        // height. Its width and height become the size passed to drawRoundRect, and the fixed 3 dp
        // corner radius does not scale with the icon.
        val c = Rect(p(0.15f, 0.24f), p(0.85f, 0.78f))
        drawRoundRect(
            cor,
            c.topLeft,
            androidx.compose.ui.geometry.Size(c.width, c.height),
            CornerRadius(
                3.dp.toPx()
            ),
            traco(cor)
        )
        // A line across the frame at 0.42, plus two slanted strokes from the top edge down to that
        // line, divide off the upper band.
        linha(cor, 0.15f, 0.42f, 0.85f, 0.42f)
        linha(cor, 0.34f, 0.24f, 0.27f, 0.42f)
        linha(cor, 0.56f, 0.24f, 0.49f, 0.42f)
    }

@Composable
fun IconeSerie(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) =
    Canvas(modifier) {
        // The same kind of framed rectangle, starting lower at 0.32. The two lines above it, at
        // 0.24 and 0.16, get narrower as they go up, stacking behind the front frame.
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
        linha(cor, 0.28f, 0.24f, 0.78f, 0.24f)
        linha(cor, 0.35f, 0.16f, 0.71f, 0.16f)
    }

// Outline icons (live, profile, star, clock and sync) drawn on a Canvas with the shared
// drawing helpers traco, linha, caminho and p.
@Composable
fun IconeAoVivo(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        // The screen spans 0.44–0.84 of the height. Both lines start at its top centre and rise to
        // 0.18, forming a V above it.
        val tela = Rect(p(0.16f, 0.44f), p(0.84f, 0.84f))
        drawRoundRect(cor, tela.topLeft, tela.size, CornerRadius(3.dp.toPx()), traco(cor))
        linha(cor, 0.5f, 0.44f, 0.30f, 0.18f)
        linha(cor, 0.5f, 0.44f, 0.70f, 0.18f)
    }
}

@Composable
fun IconePerfil(modifier: Modifier = Modifier.size(22.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        // The head radius is 0.17 of the smaller side, centred at 0.36. The cubic below it is
        // never closed, so only the shoulder arc is stroked, from 0.22 to 0.78 of the width.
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
            // The centre sits at 0.52 of the height instead of 0.5, which nudges the star down.
            // ext is the tip radius and int the notch radius at 46% of it; on a 20 dp square these
            // are 7.2 dp and about 3.3 dp.
            val cx = size.width / 2f
            val cy = size.height * 0.52f
            val ext = size.minDimension * 0.36f
            val int = ext * 0.46f
            // Ten vertices 36 degrees apart alternate between tip and notch. Starting at -90
            // degrees puts i = 0 straight above the centre, because y grows downward, so the top
            // tip is at (cx, cy - ext); i = 1 is a notch at -54 degrees.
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
        // The dial radius is 0.36 of the smaller side around the canvas centre. The hands meet at
        // (0.5, 0.52), just below the centre: one goes up to 0.30 and the other toward the lower
        // right.
        drawCircle(cor, size.minDimension * 0.36f, center, style = traco(cor))
        linha(cor, 0.5f, 0.30f, 0.5f, 0.52f)
        linha(cor, 0.5f, 0.52f, 0.66f, 0.60f)
    }
}

@Composable
fun IconeSincronia(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        // Two arrows point in opposite directions. The upper line has its head at its right end
        // (0.80, 0.38) and the lower line at its left end (0.20, 0.62); each head is a single
        // slanted stroke.
        linha(cor, 0.20f, 0.38f, 0.80f, 0.38f)
        linha(cor, 0.66f, 0.24f, 0.80f, 0.38f)
        linha(cor, 0.80f, 0.62f, 0.20f, 0.62f)
        linha(cor, 0.34f, 0.76f, 0.20f, 0.62f)
    }
}

/**
 * Ícone de "sala": duas bolinhas unidas por uma linha.
 */
@Composable
fun IconeSala(
    modifier: Modifier = Modifier.size(20.dp),
    color: Color = Cores.sincronizado
) {
    Canvas(modifier = modifier) {
        // The dots are filled, with a radius of 0.13 of the smaller side. On a square canvas the
        // left dot ends at 0.43 and the right one starts at 0.57, so the 0.42–0.58 connector
        // overlaps both slightly.
        val raio = size.minDimension * 0.13f
        drawCircle(color, raio, center = p(0.30f, 0.50f))
        drawCircle(color, raio, center = p(0.70f, 0.50f))
        linha(color, 0.42f, 0.50f, 0.58f, 0.50f)
    }
}

/**
 * Ícone "assistindo junto": duas pessoinhas lado a lado.
 */
@Composable
fun IconeAssistirJunto(
    modifier: Modifier = Modifier.size(22.dp),
    color: Color = Cores.texto
) {
    // Both shoulder arcs are open cubics ending at 0.74 of the height. The second person has a
    // smaller head (0.100 of the smaller side against 0.115) and narrower shoulders.
    Canvas(modifier = modifier) {
        // Pessoa 1 (cabeça + ombros)
        drawCircle(color, size.minDimension * 0.115f, p(0.32f, 0.34f), style = traco(color))
        caminho(color) {
            moveTo(size.width * 0.14f, size.height * 0.74f)
            cubicTo(size.width * 0.17f, size.height * 0.56f, size.width * 0.47f, size.height * 0.56f, size.width * 0.50f, size.height * 0.74f)
        }
        // Pessoa 2
        drawCircle(color, size.minDimension * 0.100f, p(0.70f, 0.38f), style = traco(color))
        caminho(color) {
            moveTo(size.width * 0.58f, size.height * 0.74f)
            cubicTo(size.width * 0.60f, size.height * 0.60f, size.width * 0.84f, size.height * 0.60f, size.width * 0.86f, size.height * 0.74f)
        }
    }
}

/**
 * Ícone "sair": porta com uma seta saindo.
 */
@Composable
fun IconeSair(
    modifier: Modifier = Modifier.size(20.dp),
    color: Color = Cores.fraco
) {
    Canvas(modifier = modifier) {
        // The door frame has three sides and is open on the right. The arrow starts inside the
        // frame at 0.45, and its head strokes meet at (0.82, 0.50).
        caminho(color) {
            moveTo(size.width * 0.52f, size.height * 0.20f)
            lineTo(size.width * 0.22f, size.height * 0.20f)
            lineTo(size.width * 0.22f, size.height * 0.80f)
            lineTo(size.width * 0.52f, size.height * 0.80f)
        }
        linha(color, 0.45f, 0.50f, 0.82f, 0.50f)
        linha(color, 0.68f, 0.36f, 0.82f, 0.50f)
        linha(color, 0.68f, 0.64f, 0.82f, 0.50f)
    }
}

/**
 * Ícone "lápis": contorno fechado em diagonal, com a ponta embaixo à esquerda.
 */
@Composable
fun IconeLapis(
    modifier: Modifier = Modifier.size(20.dp),
    color: Color = Cores.texto
) {
    Canvas(modifier = modifier) {
        caminho(color) {
            moveTo(size.width * 0.22f, size.height * 0.78f)
            lineTo(size.width * 0.30f, size.height * 0.56f)
            lineTo(size.width * 0.64f, size.height * 0.22f)
            lineTo(size.width * 0.78f, size.height * 0.36f)
            lineTo(size.width * 0.44f, size.height * 0.70f)
            // close() adds the segment from (0.44, 0.70) back to the tip, which completes the
            // lower side of the point.
            close()
        }
    }
}

@Composable
fun IconeLixeira(modifier: Modifier = Modifier.size(20.dp), color: Color = Cores.erro) {
    Canvas(modifier) {
        // The lid line sits at 0.28. The handle is made of two posts and a top bar at 0.20.
        linha(color, 0.18f, 0.28f, 0.82f, 0.28f)
        linha(color, 0.40f, 0.28f, 0.40f, 0.20f)
        linha(color, 0.60f, 0.28f, 0.60f, 0.20f)
        linha(color, 0.40f, 0.20f, 0.60f, 0.20f)
        // The body is an open trapezoid, wider at the top (0.26–0.74) than at the bottom
        // (0.31–0.69). Its top side is left undrawn because the lid line already runs there.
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
        // The disc outline has a radius of 0.19 of the smaller side.
        drawCircle(color, radius = size.minDimension * 0.19f, center = center, style = traco(color))
        // Eight rays, one every 45 degrees around the centre
        repeat(8) { index ->
            val radios = Math.toRadians((index * 45).toDouble())
            val x = cos(radios).toFloat()
            val y = sin(radios).toFloat()
            // Each ray runs from 0.30 to 0.42 of the canvas along its direction, outside the disc.
            // Index 0 gives (0.80, 0.50)–(0.92, 0.50), and index 2 points straight down because y
            // grows downward.
            linha(color, 0.50f + x * 0.30f, 0.50f + y * 0.30f, 0.50f + x * 0.42f, 0.50f + y * 0.42f)
        }
    }
}

@Composable
fun IconeLua(modifier: Modifier = Modifier.size(20.dp), color: Color = Cores.fraco) {
    Canvas(modifier) {
        caminho(color) {
            // Both cubics share the tips (0.68, 0.20) and (0.68, 0.80). The first bows left only
            // as far as 0.38 and forms the inner edge; the second bows much further out and forms
            // the outer edge.
            moveTo(size.width * 0.68f, size.height * 0.20f)
            cubicTo(size.width * 0.38f, size.height * 0.28f, size.width * 0.38f, size.height * 0.72f, size.width * 0.68f, size.height * 0.80f)
            cubicTo(size.width * 0.30f, size.height * 0.86f, size.width * 0.14f, size.height * 0.14f, size.width * 0.68f, size.height * 0.20f)
            close()
        }
    }
}

@Composable
fun IconePlay(modifier: Modifier = Modifier.size(24.dp), color: Color = Color.White) {
    Canvas(modifier) {
        // Filled triangle pointing right, running from x 0.28 to its tip at 0.82.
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
        // Two filled bars, each 0.13 wide and 0.60 tall, start at 0.28 and 0.59, leaving a 0.18
        // gap between them.
        drawRect(color, topLeft = p(0.28f, 0.20f), size = Size(size.width * 0.13f, size.height * 0.60f))
        drawRect(color, topLeft = p(0.59f, 0.20f), size = Size(size.width * 0.13f, size.height * 0.60f))
    }
}

// Ícones desenhados à mão (Canvas), com cor e tamanho passados como parâmetros.

@Composable
fun IconePular(modifier: Modifier = Modifier.size(22.dp), color: Color = Color.White, ativo: Boolean = true) {
    Canvas(modifier) {
        // Dois triângulos apontando a mesma direção; ativo = false inverte o sentido.
        val s = if (ativo) 1f else -1f
        caminho(color, true) {
            // With ativo true, s = 1 and cx = 0.52, so the points sit at x 0.32, 0.70 and 0.32 and
            // the triangle points right. With ativo false, cx = 0.48 and the points mirror to
            // 0.68, 0.30 and 0.68, so it points left.
            val cx = 0.5f + 0.02f * s
            moveTo(size.width * (cx - 0.20f * s), size.height * 0.24f)
            lineTo(size.width * (cx + 0.18f * s), size.height * 0.50f)
            lineTo(size.width * (cx - 0.20f * s), size.height * 0.76f)
            close()
        }
        caminho(color, true) {
            // Same triangle shifted 0.34 of the width further in the direction of s. With ativo
            // true, its back edge at 0.66 sits just behind the first triangle's tip at 0.70.
            val cx = 0.5f + 0.36f * s
            moveTo(size.width * (cx - 0.20f * s), size.height * 0.24f)
            lineTo(size.width * (cx + 0.18f * s), size.height * 0.50f)
            lineTo(size.width * (cx - 0.20f * s), size.height * 0.76f)
            close()
        }
    }
}

/**
 * ativo picks between two drawings that share the two diagonals and differ only in where the
 * arrowheads sit.
 */
@Composable
fun IconeExpandir(modifier: Modifier = Modifier.size(20.dp), color: Color = Color.White, ativo: Boolean = false) {
    Canvas(modifier) {
        if (!ativo) {
            // Expandir: setas diagonais apontando para dois cantos opostos
            linha(color, 0.20f, 0.20f, 0.42f, 0.42f)   // seta no canto
            // The two hook strokes meet the diagonal at the outer corner (0.20, 0.20), so the head
            // points outward. The opposite arrow mirrors this at (0.80, 0.80).
            linha(color, 0.20f, 0.20f, 0.20f, 0.40f)
            linha(color, 0.20f, 0.20f, 0.40f, 0.20f)
            linha(color, 0.80f, 0.80f, 0.58f, 0.58f)
            linha(color, 0.80f, 0.80f, 0.80f, 0.60f)
            linha(color, 0.80f, 0.80f, 0.60f, 0.80f)
        } else {
            // Recolher: setas apontando pra dentro
            linha(color, 0.20f, 0.20f, 0.42f, 0.42f)
            // The hook strokes here meet at the inner ends (0.42, 0.42) and (0.58, 0.58), which
            // turns the heads toward the centre.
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
        // The bars start at 0.38, leaving room at the left for the column of dots at x, each with
        // a radius of 0.05 of the smaller side.
        linha(color, 0.38f, 0.28f, 0.82f, 0.28f)
        linha(color, 0.38f, 0.50f, 0.82f, 0.50f)
        linha(color, 0.38f, 0.72f, 0.82f, 0.72f)
        drawCircle(color, radius = size.minDimension * 0.05f, center = p(x, 0.28f))
        drawCircle(color, radius = size.minDimension * 0.05f, center = p(x, 0.50f))
        drawCircle(color, radius = size.minDimension * 0.05f, center = p(x, 0.72f))
    }
}

@Composable
fun IconeFaixas(modifier: Modifier = Modifier.size(20.dp), color: Color = Color.White) {
    // The diamond covers 0.18–0.58 of the height. The two lines below it run from 0.56 to 0.76 and
    // meet at (0.50, 0.76), echoing the diamond's lower half one layer down.
    Canvas(modifier) {
        // Losango de faixas (camadas)
        caminho(color) {
            moveTo(size.width * 0.5f, size.height * 0.18f)
            lineTo(size.width * 0.85f, size.height * 0.38f)
            lineTo(size.width * 0.5f, size.height * 0.58f)
            lineTo(size.width * 0.15f, size.height * 0.38f)
            close()
        }
        linha(color, 0.15f, 0.56f, 0.50f, 0.76f)
        linha(color, 0.85f, 0.56f, 0.50f, 0.76f)
    }
}

@Composable
fun IconeCelular(modifier: Modifier = Modifier.size(20.dp), color: Color = Cores.fraco) {
    Canvas(modifier) {
        // Retângulo vertical arredondado — o "aspecto de celular"
        val rect = Rect(p(0.32f, 0.14f), p(0.68f, 0.86f))
        // The body is 0.36 wide by 0.72 tall. The short stroke at 0.76 sits near its bottom edge.
        drawRoundRect(
            color = color,
            topLeft = rect.topLeft,
            size = Size(rect.width, rect.height),
            cornerRadius = CornerRadius(3.dp.toPx()),
            style = traco(color),
        )
        linha(color, 0.44f, 0.76f, 0.56f, 0.76f)
    }
}

// =============================================================================
//  ÍCONES — desenhados em Canvas Compose.
//  Cada ícone é um Composable reutilizável.
// =============================================================================


@Composable
fun IconeTablet(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco
) {
    Canvas(modifier) {
        // The frame is wider than IconeCelular's, 0.60 by 0.72. CornerRadius gets 3 dp for both x
        // and y, and a small filled dot with a radius of 0.035 of the smaller side sits at 0.78 of
        // the height.
        val retangulo = Rect(p(0.20f, 0.14f), p(0.80f, 0.86f))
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
        drawCircle(
            color = cor,
            radius = size.minDimension * 0.035f,
            center = p(0.50f, 0.78f)
        )
    }
}

@Composable
fun IconeQr(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco
) {
    Canvas(modifier) {
        // Top-left corners of three outlined 0.18 squares placed in three corners. The fourth
        // corner gets a smaller filled 0.10 square at (0.66, 0.66).
        val quadrados = listOf(
            0.20f to 0.20f,
            0.62f to 0.20f,
            0.20f to 0.62f
        )
        for ((ox, oy) in quadrados) {
            drawRect(
                color = cor,
                topLeft = p(ox, oy),
                size = Size(
                    size.width * 0.18f,
                    size.height * 0.18f
                ),
                style = traco(cor)
            )
        }
        drawRect(
            color = cor,
            topLeft = p(0.66f, 0.66f),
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
        // The shaft runs from 0.74 up to 0.20, and both head strokes meet at its top. The box
        // below is an open path with no top side between 0.24 and 0.76, so the shaft passes into
        // it.
        linha(cor, 0.50f, 0.74f, 0.50f, 0.20f)
        linha(cor, 0.32f, 0.38f, 0.50f, 0.20f)
        linha(cor, 0.68f, 0.38f, 0.50f, 0.20f)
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
        // Closed outline with a V cut up from the bottom edge to (0.50, 0.66), between the two
        // lower corners at 0.84.
        caminho(cor) {
            moveTo(size.width * 0.28f, size.height * 0.18f)
            lineTo(size.width * 0.72f, size.height * 0.18f)
            lineTo(size.width * 0.72f, size.height * 0.84f)
            lineTo(size.width * 0.50f, size.height * 0.66f)
            lineTo(size.width * 0.28f, size.height * 0.84f)
            close()
        }
    }
}

@Composable
fun IconeDados(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        val rect = Rect(p(0.18f, 0.18f), p(0.82f, 0.82f))
        // right - left and bottom - top are the rect's width and height, 0.64 of each side. The
        // corners use a 4 dp radius.
        drawRoundRect(
            cor,
            topLeft = rect.topLeft,
            size = Size(rect.right - rect.left, rect.bottom - rect.top),
            cornerRadius = CornerRadius(4.dp.toPx()),
            style = traco(cor)
        )
        // pontos da face "cinco" do dado
        val raio = size.minDimension * 0.055f
        // The pips are filled, with a radius of 0.055 of the smaller side: four corners at 0.34
        // and 0.66, plus the centre.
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
        // Compose measures arc angles clockwise from the 3 o'clock direction. Starting at 40
        // degrees and sweeping 280 leaves an 80 degree gap on the right side, between 320 and 40
        // degrees, inside an oval covering 0.20–0.80. The two lines then form a hook near the
        // upper end of the gap.
        drawArc(cor, 40f, 280f, false, p(0.20f, 0.20f), Size(size.width * 0.6f, size.height * 0.6f), style = traco(cor))
        linha(cor, 0.72f, 0.14f, 0.74f, 0.36f)
        linha(cor, 0.74f, 0.36f, 0.52f, 0.32f)
    }
}

@Composable
fun IconeProximo(modifier: Modifier = Modifier.size(20.dp), cor: Color = Color.White) {
    Canvas(modifier) {
        // The filled triangle reaches 0.64. The 0.09-wide bar starts at 0.68, leaving a 0.04 gap
        // after the tip.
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
        // These two diagonals go through caminho as one-segment paths, so traco strokes them
        // instead of linha. Both give the same 1.6 dp width and round caps.
        caminho(cor) { moveTo(size.width * 0.32f, size.height * 0.18f); lineTo(size.width * 0.68f, size.height * 0.82f) }
        caminho(cor) { moveTo(size.width * 0.68f, size.height * 0.18f); lineTo(size.width * 0.32f, size.height * 0.82f) }
    }
}

@Composable
fun IconeSetaBaixo(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.texto) {
    Canvas(modifier) {
        // Chevron with its vertex at (0.5, 0.64) and its arms rising to 0.42.
        linha(cor, 0.28f, 0.42f, 0.5f, 0.64f)
        linha(cor, 0.72f, 0.42f, 0.5f, 0.64f)
    }
}

// ── fila ──
@Composable
fun IconeFila(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        linha(cor, .16f, .26f, .84f, .26f)
        linha(cor, .16f, .46f, .84f, .46f)
        // The third line stops at 0.50, which leaves room for the filled triangle from 0.62 to
        // 0.86 pointing right.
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
        // Three equal lines from 0.30 to 0.70, spaced 0.16 apart.
        linha(cor, .30f, .34f, .70f, .34f)
        linha(cor, .30f, .50f, .70f, .50f)
        linha(cor, .30f, .66f, .70f, .66f)
    }
}

// ── balão ──
@Composable
fun IconeBalao(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        // The bubble body is 0.74 wide and spans 0.18 to 0.64 of the height. The open tail starts
        // at 0.63, just inside the bottom edge, drops to 0.84 and returns to 0.63, so its base is
        // not stroked.
        drawRoundRect(
            cor, topLeft = p(.13f, .18f),
            size = androidx.compose.ui.geometry.Size(size.width * .74f, size.height * .46f),
            cornerRadius = CornerRadius(4.dp.toPx()), style = traco(cor)
        )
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
        // The corner radius is 0.13 of the width, exactly half the capsule's 0.26 width, so both
        // ends are fully rounded.
        drawRoundRect(
            cor, topLeft = p(.37f, .12f),
            size = androidx.compose.ui.geometry.Size(size.width * .26f, size.height * .46f),
            cornerRadius = CornerRadius(size.width * .13f), style = traco(cor)
        )
        // The cradle curve starts and ends at 0.48 of the height on either side of the capsule,
        // and the stand runs from 0.78 to 0.90. When mudo is true, a diagonal slash crosses
        // everything.
        caminho(cor) {
            moveTo(size.width * .24f, size.height * .48f)
            cubicTo(size.width * .24f, size.height * .80f, size.width * .76f, size.height * .80f, size.width * .76f, size.height * .48f)
        }
        linha(cor, .50f, .78f, .50f, .90f)
        if (mudo) linha(cor, .18f, .16f, .82f, .86f)
    }
}

@Composable
fun IconeAltoFalante(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.texto,
    mudo: Boolean = false
) = Canvas(modifier) {
    // Closed speaker outline: a box from 0.14 to 0.30, then a cone that widens to 0.22–0.78 at x
    // 0.50.
    caminho(cor) {
        moveTo(size.width * .14f, size.height * .40f)
        lineTo(size.width * .30f, size.height * .40f)
        lineTo(size.width * .50f, size.height * .22f)
        lineTo(size.width * .50f, size.height * .78f)
        lineTo(size.width * .30f, size.height * .60f)
        lineTo(size.width * .14f, size.height * .60f)
        close()
    }

    // When not muted, two open arcs are drawn, and the outer one reaches further right (its
    // control point is at 0.92). When muted, the same slash as in IconeMicrofone replaces them.
    if (!mudo) {
        caminho(cor) {
            moveTo(size.width * .64f, size.height * .36f)
            quadraticTo(size.width * .74f, size.height * .50f, size.width * .64f, size.height * .64f)
        }
        caminho(cor) {
            moveTo(size.width * .74f, size.height * .24f)
            quadraticTo(size.width * .92f, size.height * .50f, size.width * .74f, size.height * .76f)
        }
    } else {
        linha(cor, .18f, .16f, .82f, .86f)
    }
}

@Composable
fun IconeEnviar(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.acento
) = Canvas(modifier) {
    // The fourth point (0.31, 0.50) lies inside the triangle formed by the other three, which cuts
    // a notch into the back edge of the filled arrowhead.
    caminho(cor, preenchido = true) {
        moveTo(size.width * .15f, size.height * .18f)
        lineTo(size.width * .87f, size.height * .50f)
        lineTo(size.width * .15f, size.height * .82f)
        lineTo(size.width * .31f, size.height * .50f)
        close()
    }
}

@Composable
fun IconeNivelDeVoz(
    modifier: Modifier = Modifier.size(18.dp),
    cor: Color = Cores.acento,
    nivel: Float = 0f
) = Canvas(modifier) {
    // nivel is clamped to 0..1, so values outside that range draw the same as 0 or 1.
    val nivelSeguro = nivel.coerceIn(0f, 1f)

    // Each bar height is a base value plus a share of the level. At 0 the heights are 0.20, 0.42
    // and 0.16; at 1 they are 0.50, 0.78 and 0.50.
    val alturas = floatArrayOf(
        .20f + (.30f * nivelSeguro),
        .42f + (.36f * nivelSeguro),
        .16f + (.34f * nivelSeguro)
    )

    // The bars stand at x 0.28, 0.50 and 0.72 and are centred on 0.50 vertically. With nivel 0.5,
    // the first bar is 0.35 tall and runs from 0.325 to 0.675.
    alturas.forEachIndexed { indice, altura ->
        val posicaoX = .28f + (indice * .22f)
        val topo = .50f - (altura / 2f)
        val base = .50f + (altura / 2f)
        linha(cor, posicaoX, topo, posicaoX, base)
    }
}

@Composable
fun IconeEngrenagem(
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco
) = Canvas(modifier) {
    // centro is the canvas centre. The ring radius is 0.27 of the smaller side.
    val centro = Offset(size.width / 2f, size.height / 2f)
    val raioExterno = size.minDimension * .27f

    drawCircle(
        color = cor,
        radius = raioExterno,
        center = centro,
        style = traco(cor)
    )

    drawCircle(
        color = cor,
        radius = size.minDimension * .09f,
        center = centro,
        style = traco(cor)
    )

    // Eight teeth 45 degrees apart, each running from just outside the ring (0.29 of the smaller
    // side) to 0.42; on a 20 dp square that is 5.8 dp to 8.4 dp from the centre. They are drawn
    // with drawLine directly at 2.6 dp, thicker than the shared stroke.
    repeat(8) { indice ->
        val angulo = Math.toRadians((indice * 45).toDouble())
        val inicioRaio = raioExterno + size.minDimension * .02f
        val fimRaio = size.minDimension * .42f

        drawLine(
            color = cor,
            start = Offset(
                centro.x + (cos(angulo) * inicioRaio).toFloat(),
                centro.y + (sin(angulo) * inicioRaio).toFloat()
            ),
            end = Offset(
                centro.x + (cos(angulo) * fimRaio).toFloat(),
                centro.y + (sin(angulo) * fimRaio).toFloat()
            ),
            strokeWidth = 2.6f.dp.toPx(),
            cap = StrokeCap.Round
        )
    }
}

@Composable
fun IconeBandeira(
    modifier: Modifier = Modifier.size(22.dp),
    cor: Color = Cores.fraco,
    preenchido: Boolean = false
) {
    Canvas(modifier) {
        // The pole runs from 0.14 to 0.88. The flag's top and bottom edges are matching cubics
        // that wave the same way, close() returns along the pole, and preenchido decides fill or
        // outline.
        linha(cor, .26f, .14f, .26f, .88f)
        caminho(cor, preenchido) {
            moveTo(size.width * .26f, size.height * .16f)
            cubicTo(size.width * .45f, size.height * .08f, size.width * .55f, size.height * .26f, size.width * .78f, size.height * .18f)
            lineTo(size.width * .78f, size.height * .56f)
            cubicTo(size.width * .55f, size.height * .64f, size.width * .45f, size.height * .46f, size.width * .26f, size.height * .54f)
            close()
        }
    }
}

@Composable
fun IconeLupa(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        // The lens stroke is 1.8 dp. With a radius of 0.26 around (0.44, 0.44), the lens edge
        // along the diagonal reaches about 0.62 on a square canvas, so the handle starting at 0.64
        // begins just outside it.
        drawCircle(cor, size.minDimension * .26f, p(.44f, .44f), style = traco(cor, 1.8f))
        linha(cor, .64f, .64f, .84f, .84f)
    }
}

@Composable
fun IconeCadeado(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        drawRoundRect(cor, topLeft = p(.22f, .44f), size = Size(size.width * .56f, size.height * .42f), cornerRadius = CornerRadius(3.dp.toPx()), style = traco(cor))
        // The shackle is the top half of an oval spanning 0.16–0.66 of the height. Starting at 180
        // degrees and sweeping 180 clockwise runs from the left through the top to the right, and
        // both ends sit at 0.41, just above the body at 0.44.
        drawArc(color = cor, startAngle = 180f, sweepAngle = 180f, useCenter = false, topLeft = p(.32f, .16f), size = Size(size.width * .36f, size.height * .50f), style = traco(cor))
        linha(cor, .5f, .6f, .5f, .7f)
    }
}

@Composable
fun IconeGrade(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        // m comes from the width for both sides, so the cells stay square even on a non-square
        // canvas. Cells at 0.18 and 0.54 leave a 0.08 gap between them.
        val m = size.width * .28f
        listOf(.18f to .18f, .54f to .18f, .18f to .54f, .54f to .54f).forEach { (x, y) ->
            drawRoundRect(cor, topLeft = p(x, y), size = Size(m, m), cornerRadius = CornerRadius(2.dp.toPx()), style = traco(cor))
        }
    }
}

@Composable
fun IconeLinhas(modifier: Modifier = Modifier.size(20.dp), cor: Color = Cores.fraco) {
    Canvas(modifier) {
        // The dot radius is a fixed 1.4 dp instead of a fraction of the canvas, so the dots do not
        // grow with the icon.
        listOf(.26f, .50f, .74f).forEach { y ->
            drawCircle(cor, 1.4.dp.toPx(), p(.2f, y))
            linha(cor, .36f, y, .82f, y)
        }
    }
}
