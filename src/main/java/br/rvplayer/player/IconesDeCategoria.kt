/*
 * Maps a category name to a genre through an ordered keyword table, then draws a matching icon for
 * it. `IconeDaCategoria` calls `generoDaCategoria` to pick the genre. It passes five genres to
 * icons from Icones.kt and draws the rest itself on a Canvas via `desenhar`. Every hand-drawn
 * shape is given in fractions of the canvas size, so it scales with the modifier's size. All
 * shapes share one round-capped stroke width taken from `TRACO_CAT`.
 */
package br.rvplayer.player

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp

/** Tabela na ordem do gosto: vence o primeiro gênero com alguma palavra batendo. */
private val PALAVRAS: List<Pair<GeneroDaCategoria, List<String>>> = listOf(
    GeneroDaCategoria.LANCAMENTOS to listOf("lancamento", "estreia", "novidade", "recente", "2024", "2025", "2026", "cinema"),
    GeneroDaCategoria.INFANTIL to listOf("infantil", "kids", "crianca", "desenho", "animacao", "animacoes", "anime", "disney junior"),
    GeneroDaCategoria.TERROR to listOf("terror", "horror", "sobrenatural", "zumbi"),
    GeneroDaCategoria.COMEDIA to listOf("comedia", "humor", "stand up", "standup", "comic"),
    GeneroDaCategoria.ROMANCE to listOf("romance", "romantic", "amor", "dorama"),
    GeneroDaCategoria.DOCUMENTARIO to listOf("documentario", "document", "natureza", "historia", "biografia"),
    GeneroDaCategoria.FICCAO to listOf("ficcao", "sci", "fantasia", "fantastic", "super heroi", "herois", "marvel", "dc "),
    GeneroDaCategoria.SUSPENSE to listOf("suspense", "thriller", "policial", "crime", "misterio", "investiga"),
    GeneroDaCategoria.ACAO to listOf("acao", "action", "aventura", "artes marciais"),
    GeneroDaCategoria.DRAMA to listOf("drama", "novela"),
    GeneroDaCategoria.ESPORTES to listOf("esporte", "futebol", "sport", "luta", "ufc", "nba", "formula"),
    GeneroDaCategoria.MUSICA to listOf("musica", "musical", "show", "music"),
    GeneroDaCategoria.FAMILIA to listOf("familia", "family"),
    GeneroDaCategoria.NACIONAL to listOf("nacion", "brasil", "brasileir"),
    GeneroDaCategoria.RELIGIOSO to listOf("religios", "gospel", "biblic", "catolic", "evangelic", "fe "),
    GeneroDaCategoria.GUERRA to listOf("guerra", "war", "militar", "faroeste", "western"),
    GeneroDaCategoria.STREAMING to listOf("netflix", "hbo", "max", "prime", "amazon", "disney", "apple", "globoplay", "star+", "paramount", "crunchyroll"),
    GeneroDaCategoria.IDIOMA to listOf("legendad", "dublad", "4k", "uhd", "fhd", "hd"),
)

/**
 * O gênero do nome da categoria: o primeiro da tabela com alguma palavra contida no
 * nome sem acento (com espaço nas pontas, pra chaves como "dc " e "fe " casarem no fim).
 */
internal fun generoDaCategoria(nome: String): GeneroDaCategoria {
    // Padding with spaces lets keys ending in a space match at the end of a name. Removing
    // "internacion" (case ignored) keeps names like "Filmes Internacionais" from matching the
    // NACIONAL key "nacion", since "internacional" contains "nacion". The removed text is replaced
    // with a space rather than an empty string.
    val l = " ${semAcento(nome)} ".replace("internacion", " ", ignoreCase = true)
    // Table order decides ties: for " Anime de Acao " the INFANTIL key "anime" comes before ACAO's
    // "acao", so INFANTIL wins. The `in` checks are case-sensitive substring tests on the string
    // built above. When no key matches, the result is PADRAO.
    return PALAVRAS.firstOrNull { (_, palavras) -> palavras.any { it in l } }?.first
        ?: GeneroDaCategoria.PADRAO
}

/**
 * Stroke width in dp, converted to pixels at draw time so lines keep the same visual thickness on
 * any screen density.
 */
private const val TRACO_CAT = 1.6f

/**
 * Builds a new `Stroke` on each call; round caps and joins soften the corners of the polylines and
 * path ends.
 */
private fun DrawScope.traco() = Stroke(
    width = TRACO_CAT.dp.toPx(),
    cap = StrokeCap.Round,
    join = StrokeJoin.Round,
)

/**
 * Converts fractional coordinates to pixels. For example, a 20dp icon at density 2 is 40px wide,
 * so p(0.5f, 0.25f) gives Offset(20, 10).
 */
private fun DrawScope.p(x: Float, y: Float) = Offset(size.width * x, size.height * y)
/**
 * The Path helpers take the Size explicitly because a Path has no canvas size of its own; `ponto`
 * starts a new subpath.
 */
private fun Path.ponto(s: Size, x: Float, y: Float) = moveTo(s.width * x, s.height * y)
private fun Path.ate(s: Size, x: Float, y: Float) = lineTo(s.width * x, s.height * y)

/**
 * Uses the same width as `traco()` so single lines match the stroked outlines.
 */
private fun DrawScope.linha(cor: Color, x1: Float, y1: Float, x2: Float, y2: Float) =
    drawLine(cor, p(x1, y1), p(x2, y2), TRACO_CAT.dp.toPx(), StrokeCap.Round)

/**
 * Builds the path from the lambda and strokes it; the path is only closed if the lambda calls
 * `close()`.
 */
private fun DrawScope.contorno(cor: Color, bloco: Path.() -> Unit) {
    val caminho = Path().apply { bloco() }
    drawPath(caminho, cor, style = traco())
}

/**
 * Ícone por GÊNERO/ASSUNTO da categoria, escolhido pelas palavras-chave do nome.
 * Os traços IMITAM o assunto (coração pra romance, raio pra ação etc.).
 * Categoria que não cai em nenhum grupo mostra o ícone de filme.
 */
@Composable
fun IconeDaCategoria(
    nome: String,
    modifier: Modifier = Modifier.size(20.dp),
    cor: Color = Cores.fraco,
) {
    val tipo = generoDaCategoria(nome)
    // Nacional, suspense, streaming, idioma e o padrão reaproveitam os ícones
    // de Icones.kt; os demais gêneros são desenhados à mão aqui.
    when (tipo) {
        // These five genres reuse icons with the same modifier and colour; every other genre falls
        // to the Canvas branch, which draws it through `desenhar`.
        GeneroDaCategoria.NACIONAL -> IconeBandeira(modifier, cor)
        GeneroDaCategoria.SUSPENSE -> IconeLupa(modifier, cor)
        GeneroDaCategoria.STREAMING -> IconeAoVivo(modifier, cor)
        GeneroDaCategoria.IDIOMA -> IconeBalao(modifier, cor)
        GeneroDaCategoria.PADRAO -> IconeFilme(modifier, cor)
        else -> Canvas(modifier) { desenhar(generoDaCategoria(nome), cor) }
    }
}

/**
 * PADRAO and the cases handled by `IconeDaCategoria` draw nothing here.
 */
private fun DrawScope.desenhar(tipo: GeneroDaCategoria, cor: Color) {
    val s = size
    val w = s.width; val h = s.height
    when (tipo) {
        // Lightning bolt: one closed six-point polygon running from the top tip down to the bottom
        // tip.
        GeneroDaCategoria.ACAO -> contorno(cor) {
            ponto(s, 0.58f, 0.10f)
            ate(s, 0.28f, 0.55f)
            ate(s, 0.50f, 0.55f)
            ate(s, 0.42f, 0.90f)
            ate(s, 0.74f, 0.42f)
            ate(s, 0.52f, 0.42f)
            close()
        }
        // Smiley face: an outlined circle of radius 0.38 of the smaller side, two filled 1.4dp
        // eyes, and an open arc. The arc starts at 20° and sweeps 140° clockwise from three
        // o'clock, so it covers the lower part of its box. That box spans 0.32 to 0.68 across,
        // centred on the face.
        GeneroDaCategoria.COMEDIA -> {
            drawCircle(cor, s.minDimension * 0.38f, p(0.5f, 0.5f), style = traco())
            drawCircle(cor, 1.4.dp.toPx(), p(0.38f, 0.42f))
            drawCircle(cor, 1.4.dp.toPx(), p(0.62f, 0.42f))
            drawArc(
                cor, 20f, 140f, false, p(0.32f, 0.38f),
                Size(w * 0.36f, h * 0.30f), style = traco(),
            )
        }
        // Ghost: straight sides, a cubic dome on top and a zigzag hem, followed by two filled
        // eyes.
        GeneroDaCategoria.TERROR -> {
            contorno(cor) {
                ponto(s, 0.24f, 0.88f)
                ate(s, 0.24f, 0.45f)
                cubicTo(w * 0.24f, h * 0.08f, w * 0.76f, h * 0.08f, w * 0.76f, h * 0.45f)
                ate(s, 0.76f, 0.88f)
                ate(s, 0.64f, 0.78f); ate(s, 0.50f, 0.88f)
                ate(s, 0.36f, 0.78f); close()
            }
            drawCircle(cor, 1.5.dp.toPx(), p(0.41f, 0.42f))
            drawCircle(cor, 1.5.dp.toPx(), p(0.59f, 0.42f))
        }
        // Heart: two mirrored cubics run from the bottom tip at y 0.84 to the top notch at y 0.32
        // and back.
        GeneroDaCategoria.ROMANCE -> contorno(cor) {
            ponto(s, 0.50f, 0.84f)
            cubicTo(w * 0.10f, h * 0.56f, w * 0.14f, h * 0.14f, w * 0.50f, h * 0.32f)
            cubicTo(w * 0.86f, h * 0.14f, w * 0.90f, h * 0.56f, w * 0.50f, h * 0.84f)
            close()
        }
        // Balloon: an outlined oval with a cubic string hanging from its lowest point at y 0.60.
        GeneroDaCategoria.INFANTIL -> {
            drawOval(cor, p(0.30f, 0.10f), Size(w * 0.40f, h * 0.50f), style = traco())
            contorno(cor) {
                ponto(s, 0.50f, 0.60f)
                cubicTo(w * 0.40f, h * 0.72f, w * 0.60f, h * 0.80f, w * 0.48f, h * 0.92f)
            }
        }
        // Camera: a rounded body plus an open trapezoid lens attached to its right edge at x 0.62.
        GeneroDaCategoria.DOCUMENTARIO -> {
            drawRoundRect(
                cor, p(0.14f, 0.32f), Size(w * 0.48f, h * 0.38f),
                CornerRadius(3.dp.toPx()), style = traco(),
            )
            contorno(cor) {
                ponto(s, 0.62f, 0.44f)
                ate(s, 0.86f, 0.32f); ate(s, 0.86f, 0.70f); ate(s, 0.62f, 0.58f)
            }
        }
        // Drop: four cubics trace a point at the top and a round base; the path is left unclosed
        // because the last cubic ends back at the start point.
        GeneroDaCategoria.DRAMA -> contorno(cor) {
            ponto(s, 0.50f, 0.12f)
            cubicTo(w*.5f, h*.12f, w*.78f, h*.50f, w*.78f, h*.62f)
            cubicTo(w*.78f, h*.80f, w*.64f, h*.90f, w*.50f, h*.90f)
            cubicTo(w*.36f, h*.90f, w*.22f, h*.80f, w*.22f, h*.62f)
            cubicTo(w*.22f, h*.50f, w*.50f, h*.12f, w*.50f, h*.12f)
        }
        // Planet: a small circle crossed by a wide flat oval ring.
        GeneroDaCategoria.FICCAO -> {
            drawCircle(cor, s.minDimension * 0.22f, p(0.5f, 0.5f), style = traco())
            drawOval(cor, p(0.10f, 0.40f), Size(w * 0.80f, h * 0.20f), style = traco())
        }
        // Ball: a circle with a horizontal seam and an arc from -60° to 60°, which curves on the
        // right side of its box.
        GeneroDaCategoria.ESPORTES -> {
            val raio = s.minDimension * 0.36f
            drawCircle(cor, raio, p(0.5f, 0.5f), style = traco())
            linha(cor, 0.14f, 0.50f, 0.86f, 0.50f)
            drawArc(
                cor, -60f, 120f, false, p(0.2f, 0.14f),
                Size(w * 0.60f, h * 0.72f), style = traco(),
            )
        }
        // Musical note: a hollow head, a stem up to y 0.16, and an open flag polyline.
        GeneroDaCategoria.MUSICA -> {
            drawCircle(cor, s.minDimension * 0.12f, p(0.36f, 0.74f), style = traco())
            linha(cor, 0.48f, 0.74f, 0.48f, 0.16f)
            contorno(cor) {
                ponto(s, 0.48f, 0.16f); ate(s, 0.76f, 0.26f)
                ate(s, 0.76f, 0.38f); ate(s, 0.48f, 0.30f)
            }
        }
        // House: the roof is one subpath; the second `ponto` starts a separate open subpath for
        // the walls and floor.
        GeneroDaCategoria.FAMILIA -> contorno(cor) {
            ponto(s, 0.16f, 0.48f); ate(s, 0.50f, 0.18f); ate(s, 0.84f, 0.48f)
            ponto(s, 0.26f, 0.42f); ate(s, 0.26f, 0.84f)
            ate(s, 0.74f, 0.84f); ate(s, 0.74f, 0.42f)
        }
        // Four-point star: each quadratic's control point sits near the centre, which makes all
        // four sides concave.
        GeneroDaCategoria.LANCAMENTOS -> contorno(cor) {
            ponto(s, 0.50f, 0.10f)
            quadraticTo(w * 0.54f, h * 0.46f, w * 0.90f, h * 0.50f)
            quadraticTo(w * 0.54f, h * 0.54f, w * 0.50f, h * 0.90f)
            quadraticTo(w * 0.46f, h * 0.54f, w * 0.10f, h * 0.50f)
            quadraticTo(w * 0.46f, h * 0.46f, w * 0.50f, h * 0.10f)
        }
        // Cross: the horizontal bar sits at y 0.34, above the middle of the vertical bar.
        GeneroDaCategoria.RELIGIOSO -> {
            linha(cor, 0.50f, 0.12f, 0.50f, 0.88f)
            linha(cor, 0.28f, 0.34f, 0.72f, 0.34f)
        }
        // Shield: a flat top edge and corners, two cubics meeting at the bottom point, closed back
        // to the top.
        GeneroDaCategoria.GUERRA -> contorno(cor) {
            ponto(s, 0.50f, 0.10f); ate(s, 0.82f, 0.22f)
            ate(s, 0.82f, 0.50f)
            cubicTo(w*.82f, h*.72f, w*.50f, h*.90f, w*.50f, h*.90f)
            cubicTo(w*.50f, h*.90f, w*.18f, h*.72f, w*.18f, h*.50f)
            ate(s, 0.18f, 0.22f); close()
        }
        GeneroDaCategoria.PADRAO -> Unit
        // casos tratados em IconeDaCategoria com os ícones de Icones.kt
        else -> Unit
    }
}
