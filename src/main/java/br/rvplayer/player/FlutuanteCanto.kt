/*
 * Springs the frame to the point posicaoDoCanto computes from the corner, area and frame size.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/** Anima o quadro até o [canto]. */
private suspend fun FlutuanteCanto(
    posicao: Animatable<Offset, AnimationVector2D>,
    canto: Canto,
    area: AreaFlutuante,
    tamanho: Size,
    mola: SpringSpec<Offset>,
) {
    // Suspends until the spring settles or another animation on posicao interrupts it.
    posicao.animateTo(posicaoDoCanto(canto, area, tamanho), mola)
}
