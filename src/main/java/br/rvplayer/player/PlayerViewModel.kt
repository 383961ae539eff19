package br.rvplayer.player

import kotlin.math.abs
import kotlin.ranges.coerceIn

private const val ESPERA_ENTRE_CORRECOES_MS = 10_000L

private const val LIMITE_DE_ATRASO_MS = 30_000L
private const val SUBIDA_DO_VOLUME_MS = 450L
private const val DESCIDA_DO_VOLUME_MS = 180L
private const val ESPERA_ANTES_DE_AVISAR_MS = 350L

private const val ESPERA_ENTRE_TENTATIVAS_MS = 1_800L
private const val MAXIMO_DE_TENTATIVAS = 3

private const val VOLUME_COM_VOZ = 0.25f
const val TOLERANCIA = 150L  // abaixo disso o atraso não pede correção
const val LIMITE_SALTO = 1_500L
private const val AJUSTE_MAXIMO = 0.08f             // no máximo acelera/desacelera 8%

/**
 * Velocidade de reprodução para tirar o atraso em [diff] ms — positivo atrasado,
 * negativo adiantado. Abaixo de [TOLERANCIA] a velocidade fica em 1; acima,
 * o ajuste é `diff/12000`, limitado a ±[AJUSTE_MAXIMO].
 */
internal fun velocidadeDeCorrecao(diff: Long): Float {
    // The comparison is strict, so exactly 150 ms already gets corrected.
    if (abs(diff) < TOLERANCIA) return 1f
    // Being 600 ms behind gives 1.05. At 960 ms or more the speed clamps to 1.08, and at -960 ms
    // or less it clamps to 0.92.
    return 1f + (diff / 12_000f).coerceIn(-AJUSTE_MAXIMO, AJUSTE_MAXIMO)
}
