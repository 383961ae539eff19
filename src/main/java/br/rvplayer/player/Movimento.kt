package br.rvplayer.player

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.TweenSpec
import androidx.compose.animation.core.tween
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * A linguagem de movimento da casa: durações curtas, todas com a curva `0.2, 0.0, 0.0, 1.0`.
 * Quando [reduzido] está ligado, toda animação dura 1ms.
 */
object Movimento {
    const val TOQUE = 120        // ms
    const val RESPOSTA = 180     // ms
    const val ENTRADA = 280      // ms
    const val SAIDA = 200        // ms
    const val MORFOSE = 300      // ms

    private val suave = CubicBezierEasing(0.2f, 0.0f, 0.0f, 1.0f)
    /**
     * With reduzido on, every tween lasts 1 ms while keeping the same easing.
     */
    private fun dur(ms: Int) = if (reduzido) 1 else ms

    /**
     * Compose state, so readers recompose on change; the specs read it per call, so a toggle
     * affects only animations built afterwards.
     */
    var reduzido: Boolean by mutableStateOf(false)

    fun <T> toque(): TweenSpec<T> = tween(dur(TOQUE), easing = suave)
    fun <T> resposta(): TweenSpec<T> = tween(dur(RESPOSTA), easing = suave)
    fun <T> entrada(): TweenSpec<T> = tween(dur(ENTRADA), easing = suave)
    fun <T> saida(): TweenSpec<T> = tween(dur(SAIDA), easing = suave)
    fun <T> morfose(): TweenSpec<T> = tween(dur(MORFOSE), easing = suave)
}
