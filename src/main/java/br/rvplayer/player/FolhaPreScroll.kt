/*
 * Applies the pre-scroll amount to the sheet offset by snapping rather than animating.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Soma ao arrasto da folha o trecho do scroll consumido antes do conteúdo.
 */
suspend fun folhaPreScroll(arrasto: Animatable<Float, AnimationVector1D>, usado: Float) {
    // No clamp here: a negative usado lowers the offset, possibly below zero.
    arrasto.snapTo(arrasto.value + usado)
}
