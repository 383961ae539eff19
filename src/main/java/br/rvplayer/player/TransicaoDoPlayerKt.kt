@file:JvmName("TransicaoDoPlayerKt")

package br.rvplayer.player

import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.geometry.Rect

/** Quem dirige a transição do player; `null` fora dela. */
val LocalTransicaoDoPlayer = staticCompositionLocalOf<TransicaoDoPlayer?> { null }

/** Indica se a vaga do mini está presente. */
val LocalVagaDoMini = compositionLocalOf { false }

/**
 * A transformação que projeta o [video] (dentro da [caixa]) sobre o [alvo], com escala uniforme;
 * escala 1 quando [video] não tem largura.
 */
fun escalaEDeslocamento(caixa: Rect, video: Rect, alvo: Rect): Transformacao {
    // Scale comes from widths only, so the height follows the width. A width of 0 falls back to 1
    // instead of dividing by zero.
    val escala = if (video.width > 0f) alvo.width / video.width else 1f
    val dx = alvo.left - caixa.left - (video.left - caixa.left) * escala
    // The video's offset inside the box is scaled too. With box top 0, video top 200, scale 0.5
    // and target top 1000, dy is 900.
    val dy = alvo.top - caixa.top - (video.top - caixa.top) * escala
    return Transformacao(escala, dx, dy)
}

/** O retângulo 16:9 (centrado, fitCenter) com que o vídeo se encaixa em [caixa]. */
fun videoEncaixado(caixa: Rect): Rect {
    // A box with no area is returned unchanged.
    if (caixa.width <= 0f || caixa.height <= 0f) return caixa
    // A box wider than 16:9 gets side bars at full height, and otherwise bars above and below. For
    // a 1080×1920 box, h is 607.5 and the top is at 656.25.
    return if (caixa.width / caixa.height > 16f / 9f) {
        val w = caixa.height * 16f / 9f
        Rect(caixa.left + (caixa.width - w) / 2f, caixa.top, caixa.left + (caixa.width + w) / 2f, caixa.bottom)
    } else {
        val h = caixa.width * 9f / 16f
        Rect(caixa.left, caixa.top + (caixa.height - h) / 2f, caixa.right, caixa.top + (caixa.height + h) / 2f)
    }
}

// Cada camada some ao longo de uma faixa do progresso (de, ate):
//   preto  = 1 - entre(p, 0.00 → 0.12)
//   véu    = 1 - entre(p, 0.30 → 0.90)
//   página = 1 - entre(p, 0.00 → 0.35)
private fun entre(p: Float, de: Float, ate: Float) = ((p - de) / (ate - de)).coerceIn(0f, 1f)

fun opacidadeDoPreto(p: Float) = 1f - entre(p, 0f, 0.12f)
/**
 * The veil stays opaque until 0.30. At p 0.6 it is 0.5.
 */
fun opacidadeDoVeu(p: Float) = 1f - entre(p, 0.30f, 0.90f)
fun opacidadeDaPagina(p: Float) = 1f - entre(p, 0f, 0.35f)

/** Uma velocidade forte decide; sem ela, conclui quem passou de 0.35 do progresso. */
fun deveConcluir(progresso: Float, velocidade: Float): Boolean =
    when {
        // A speed beyond ±900 decides even against the progress. A speed of exactly ±900 falls
        // back to the progress test.
        velocidade < -900f -> false
        velocidade > 900f -> true
        else -> progresso > 0.35f
    }
