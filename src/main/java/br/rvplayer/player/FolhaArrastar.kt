/*
 * Moves the sheet's drag offset instantly by a delta, never letting it drop below zero.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Soma [delta] ao arrasto da folha, sem deixá-lo ficar negativo.
 */
suspend fun folhaArrastar(arrasto: Animatable<Float, AnimationVector1D>, delta: Float) {
    // snapTo jumps without animation; for example a value of 10 with delta -30 ends at 0, not -20.
    arrasto.snapTo((arrasto.value + delta).coerceAtLeast(0f))
}

/** Move o arrasto da folha pela alça, sem suspender quem chama. */
fun arrastarFolha(scope: CoroutineScope, arrasto: Animatable<Float, AnimationVector1D>, delta: Float) {
    scope.launch { folhaArrastar(arrasto, delta) }
}

/**
 * Solta a folha arrastada: passou do [limite] ou saiu rápida para baixo, fecha (se não está
 * travada); senão volta ao lugar.
 */
fun soltarFolha(
    scope: CoroutineScope,
    arrasto: Animatable<Float, AnimationVector1D>,
    limite: Float,
    travada: State<Boolean>,
    fechando: MutableState<Boolean>,
    velocidade: Float,
) {
    if (!travada.value && (arrasto.value > limite || velocidade > VELOCIDADE_PARA_DISPENSAR)) {
        fechando.value = true
    } else {
        scope.launch { arrasto.animateTo(0f) }
    }
}
