/*
 * Feeds the leftover vertical scroll into the sheet's drag offset, jumping without animation.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Soma ao arrasto da folha a parte vertical do scroll que sobrou.
 * Os 32 bits baixos de [disponivel] são o y do offset empacotado.
 */
suspend fun folhaPosScroll(arrasto: Animatable<Float, AnimationVector1D>, disponivel: Long) {
    // The masked bits are reinterpreted as a float; unlike folhaArrastar there is no clamp, so the
    // offset can go negative.
    arrasto.snapTo(arrasto.value + Float.fromBits((disponivel and 0xffffffffL).toInt()))
}
