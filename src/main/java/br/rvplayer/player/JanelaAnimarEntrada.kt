/*
 * Suspends while the window's entry progress animates up to 1, returning once that animation
 * finishes.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D

/**
 * Anima o progresso de entrada da janela até 1 com a curva de entrada.
 */
suspend fun janelaAnimarEntrada(progresso: Animatable<Float, AnimationVector1D>) {
    // Animation starts from the current value, so progress already at 1 ends almost at once;
    // Movimento.entrada() supplies the curve.
    progresso.animateTo(
        targetValue = 1f,
        animationSpec = Movimento.entrada(),
    )
}
