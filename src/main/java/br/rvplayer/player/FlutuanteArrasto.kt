/*
 * Shifts the frame by one drag delta at once, so (10,20) plus (5,-3) gives (15,17).
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.ui.geometry.Offset

/** Segue o dedo. */
private suspend fun FlutuanteArrasto(
    posicao: Animatable<Offset, AnimationVector2D>,
    arrasto: Offset,
) {
    posicao.snapTo(posicao.value + arrasto)
}
