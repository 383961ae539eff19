/*
 * Moves the sheet's drag offset instantly by a delta, never letting it drop below zero.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Soma [delta] ao arrasto da folha, sem deixá-lo ficar negativo.
 */
suspend fun folhaArrastar(arrasto: Animatable<Float, AnimationVector1D>, delta: Float) {
    // snapTo jumps without animation; for example a value of 10 with delta -30 ends at 0, not -20.
    arrasto.snapTo((arrasto.value + delta).coerceAtLeast(0f))
}
