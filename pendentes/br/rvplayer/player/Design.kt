/*
 * Defines the player's color tokens and the animated sync indicator drawn on a Compose Canvas.
 * `Cores` holds fixed colors, and `Paleta` holds the same roles in per-theme variants. Two static
 * composition locals carry the TV flag and an optional `CamadaDeFolhas` through the tree.
 * `IndicadorSync` turns a lag in milliseconds into a 0–1 progress value, then animates color,
 * separation and two infinite pulses from it.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import kotlin.math.abs

// ───────────────────────────────────────────────────────────────────────────────────────────
// Indicador de Sincronização — puramente visual (apenas lê a defasagem).
//  • defasagem < 120 ms : círculo único com halo que respira, na cor de sincronizado.
//  • acima disso        : dois círculos se afastam conforme a defasagem (afastamento máximo
//                         em 1,5 s); a cor desliza do sincronizado ao alinhando.
// ───────────────────────────────────────────────────────────────────────────────────────────────

private const val DEFASAGEM_CHEIA = 1_500f
const val VELOCIDADE_PARA_DISPENSAR = 900f

/**
 * Cubic Bézier with control points (0.2, 0.7) and (0.3, 1.0): it climbs steeply at first and
 * settles gently at the end.
 */
val SAIDA = CubicBezierEasing(0.20f, 0.70f, 0.30f, 1.00f)

  // ── Cores canônicas ─────────────────────────────────────────────────────

/** Cores canônicas do design. */
object Cores {
    // `IndicadorSync` reads these fixed colors directly, so switching `Paleta` does not recolor
    // it.
    val fundo = Color(0xFF050505)
    val painel = Color(0xFF0B0B0D)
    val superficie = Color(0xFF14141A)
    val linha = Color(0xFF24242B)
    val foco = Color(0xFFE9E9EF)
    val acento = Color(0xFF5B3DFF)
    val acentoClaro = Color(0xFF7B5BFF)
    val sincronizado = Color(0xFF17C3B2) // verde-água

    // ── Paleta de status ────────────────────────────────────
    /** Bom. */
    val sinalGood = Color(0xFF21D07A)

    /** Atenção. */
    val sinalWarn = Color(0xFFFFB020)

    /** Erro. */
    val sinalBad = Color(0xFFFF4D6D)

    /** Sincronizando / aviso ativo. */
    val alinhando = Color(0xFFFFB84D)
    val gelo = Color(0xFFF4F6FB)
}

// ── Paleta por tema ──

/**
 * Paleta de cores — mesmos papéis das cores canônicas, mas alternáveis por tema.
 * Preta = fundo #000.
 */
@Immutable
data class Paleta(
    val fundo: Color,
    val painel: Color,
    val superficie: Color,
    val linha: Color,
    val foco: Color,
    val acento: Color,
    val acentoClaro: Color,
    val sincronizado: Color,
    val sinalBad: Color,
    val alinhando: Color,
    val gelo: Color
)

/**
 * Dark theme palette, used as the base for `PRETA`.
 */
private val ESCURA = Paleta(
    fundo = Color(0xFF0C0D10),
    painel = Color(0xFF16181D),
    superficie = Color(0xFF1C1F25),
    linha = Color(0xFF22252B),
    foco = Color(0xFF2E3238),
    acento = Color(0xFFE8E9EC),
    acentoClaro = Color(0xFF7C8089),
    sincronizado = Color(0xFF4E525A),
    sinalBad = Color(0xFF5BE9B9),
    alinhando = Color(0xFFF2C14E),
    gelo = Color(0xFFE5695F)
)

/**
 * `copy` changes only the five surface roles, so accents, status colors and `gelo` stay identical
 * to `ESCURA`.
 */
private val PRETA = ESCURA.copy(
    fundo = Color(0xFF000000),
    linha = Color(0xFF191B1F),
    painel = Color(0xFF0B0C0E),
    superficie = Color(0xFF131519),
    foco = Color(0xFF25282D)
)

private val CLARA = Paleta(
    fundo = Color(0xFFF6F7F9), painel = Color(0xFFFFFFFF), superficie = Color(0xFFFFFFFF),
    linha = Color(0xFFE3E6EB), foco = Color(0xFFCBD0D8), acento = Color(0xFF14161A),
    acentoClaro = Color(0xFF5D626C), sincronizado = Color(0xFF9AA0AA), sinalBad = Color(0xFF0E9E78),
    alinhando = Color(0xFFB07908), gelo = Color(0xFFC24A40)
)

/**
 * Defaults to null, so any reader must handle having no `CamadaDeFolhas` provided.
 */
private val LocalCamadaDeFolhas = staticCompositionLocalOf<CamadaDeFolhas?> { null }

/** `true` quando a composição roda sob o tema da TV. */
val ehTv: Boolean @Composable get() = LocalEhTv.current

/**
 * Static and false by default: `ehTv` is false unless an ancestor provides true, and a change
 * recomposes everything below the provider.
 */
private val LocalEhTv = staticCompositionLocalOf { false }

@Composable
fun IndicadorSync(
    vantagemMs: Long,
    modifier: Modifier = Modifier,
    tamanho: Dp = 26.dp,
    fixo: Boolean = false // modo fixo: separação constante com vaivem, cor de alinhando
) {
    // The sign of the lag is ignored. For example, ±750 ms gives 0.5, and anything past 1500 ms is
    // clamped to 1.
    val progresso = (abs(vantagemMs) / DEFASAGEM_CHEIA).coerceIn(0f, 1f)
    // 0.08 × 1500 ms gives a 120 ms threshold. Fixed mode is never considered synchronized.
    val sincronizado = progresso < 0.08f && !fixo
    // Separação dos círculos: acompanha a defasagem; constante no modo fixo.
    val sep by animateFloatAsState(
        targetValue = if (fixo) 0.55f else progresso,
        animationSpec = tween(550, easing = FastOutSlowInEasing),
        label = "separacao"
    )
    // The color blend reaches full `alinhando` at progress 2/3, which is 1000 ms of lag. At 300
    // ms, progress is 0.2 and the blend fraction is 0.3.
    val corNucleo by animateColorAsState(
        targetValue = if (fixo) Cores.alinhando else {
            if (sincronizado) Cores.sincronizado else lerp(
                Cores.sincronizado, Cores.alinhando, (progresso * 1.5f).coerceAtMost(1f)
            )
        },
        animationSpec = tween(500),
        label = "cor"
    )
    // Both infinite animations share one transition and keep running in every mode, even when
    // their value is not drawn.
    val transicao = rememberInfiniteTransition(label = "pulso")
    // Respiro lento do halo quando sincronizado.
    val repulsao by transicao.animateFloat(
        initialValue = 0f, targetValue = 1f,
        animationSpec = infiniteRepeatable(
            tween(2600, easing = LinearEasing), RepeatMode.Reverse
        ),
        label = "respiro"
    )
    // Vaivem: no modo fixo faz o afastamento dos círculos oscilar.
    val vaivem by transicao.animateFloat(
        0f, 1f, infiniteRepeatable(tween(900, easing = FastOutSlowInEasing), RepeatMode.Reverse), "vaivem"
    )
    // The width follows `tamanho`, but the height is always 12 dp, so the vertical center stays at
    // 6 dp.
    Canvas(modifier.size(tamanho, 12.dp)) {
        val cx = size.width / 2f
        val cy = size.height / 2f
        val tam = 3.5.dp.toPx()
        // In fixed mode the oscillation scales separation between 0.45 and 1.0. Otherwise the
        // factor is 1.
        val fator = if (fixo) vaivem * 0.55f + 0.45f else 1f
        // The maximum offset is `cx - tam`, which keeps each circle inside the width. At 26 dp
        // that is 9.5 dp, placing the outer edge exactly at 26 dp. In fixed mode the offset swings
        // between 0.2475 and 0.55 of that range.
        val alcance = sep * fator * (cx - tam)
        if (sincronizado) {
            // Sincronizado: halo que respira ao redor do núcleo.
            drawCircle(corNucleo, tam + 2.6f * tam * repulsao, Offset(cx, cy), alpha = repulsao * 0.16f)
            drawCircle(corNucleo, tam, Offset(cx, cy))
        } else {
            // When `sep` is 0 the two circles overlap exactly at the center.
            drawCircle(corNucleo, tam, Offset(cx - alcance, cy))
            drawCircle(corNucleo, tam, Offset(cx + alcance, cy))
        }
    }
}
