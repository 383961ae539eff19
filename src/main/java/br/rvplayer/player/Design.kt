/*
 * Defines the player's color tokens and the animated sync indicator drawn on a Compose Canvas.
 * `Cores` reads the roles of the active `Paleta` (one per theme, with the chosen accent) and holds
 * a few fixed colors.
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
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
    /** Paleta do tema ativo, com o acento escolhido; [aplicarTema] troca. Quem lê recompõe. */
    var paleta: Paleta by mutableStateOf(ESCURA)
        private set

    /** O tema ativo é o claro. */
    var claro: Boolean by mutableStateOf(false)
        private set

    /** Troca a paleta pelo tema e pelo acento (os já efetivos para o plano). */
    fun aplicarTema(tema: TemaDoApp, acento: Acento) {
        claro = tema == TemaDoApp.CLARO
        val base = when (tema) {
            TemaDoApp.CLARO -> CLARA
            TemaDoApp.ESCURO -> ESCURA
            TemaDoApp.PRETO -> PRETA
        }
        paleta = base.copy(sincronizado = if (claro) acento.claro else acento.escuro)
    }

    // Os papéis da paleta seguem o tema ativo, `IndicadorSync` inclusive.
    val fundo: Color get() = paleta.fundo
    val superficie: Color get() = paleta.superficie
    val elevada: Color get() = paleta.elevada
    val linha: Color get() = paleta.linha
    val linha2: Color get() = paleta.linha2
    val texto: Color get() = paleta.texto
    val fraco: Color get() = paleta.fraco
    val apagado: Color get() = paleta.apagado
    val sincronizado: Color get() = paleta.sincronizado
    val alinhando: Color get() = paleta.alinhando
    val erro: Color get() = paleta.erro

    // As demais são fixas.
    val painel = Color(0xFF0B0B0D)
    val foco = Color(0xFFE9E9EF)
    val acento = Color(0xFF5B3DFF)
    val acentoClaro = Color(0xFF7B5BFF)

    // ── Paleta de status ────────────────────────────────────
    /** Bom. */
    val sinalGood = Color(0xFF21D07A)

    /** Atenção. */
    val sinalWarn = Color(0xFFFFB020)

    /** Erro. */
    val sinalBad = Color(0xFFFF4D6D)

    val gelo = Color(0xFFF4F6FB)
}

// ── Paleta por tema ──

/**
 * Dark theme palette, used as the base for `PRETA`.
 */
private val ESCURA = Paleta(
    fundo = Color(0xFF0C0D10),
    superficie = Color(0xFF16181D),
    elevada = Color(0xFF1C1F25),
    linha = Color(0xFF22252B),
    linha2 = Color(0xFF2E3238),
    texto = Color(0xFFE8E9EC),
    fraco = Color(0xFF7C8089),
    apagado = Color(0xFF4E525A),
    sincronizado = Color(0xFF5BE9B9),
    alinhando = Color(0xFFF2C14E),
    erro = Color(0xFFE5695F)
)

/**
 * `copy` changes only the five surface roles, so accents, status colors and `gelo` stay identical
 * to `ESCURA`.
 */
private val PRETA = ESCURA.copy(
    fundo = Color(0xFF000000),
    linha = Color(0xFF191B1F),
    superficie = Color(0xFF0B0C0E),
    elevada = Color(0xFF131519),
    linha2 = Color(0xFF25282D)
)

private val CLARA = Paleta(
    fundo = Color(0xFFF6F7F9), superficie = Color(0xFFFFFFFF), elevada = Color(0xFFFFFFFF),
    linha = Color(0xFFE3E6EB), linha2 = Color(0xFFCBD0D8), texto = Color(0xFF14161A),
    fraco = Color(0xFF5D626C), apagado = Color(0xFF9AA0AA), sincronizado = Color(0xFF0E9E78),
    alinhando = Color(0xFFB07908), erro = Color(0xFFC24A40)
)

/** `true` quando a composição roda sob o tema da TV. */
val ehTv: Boolean @Composable get() = LocalEhTv.current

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
