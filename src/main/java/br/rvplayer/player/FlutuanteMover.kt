/*
 * Springs the frame to the chosen corner like the plain corner move, but starts the spring at the
 * fling's velocity.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.SpringSpec
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * Anima o quadro até o [novo] canto, partindo da [velocidade] do arremesso.
 */
private suspend fun FlutuanteMover(
    posicao: Animatable<Offset, AnimationVector2D>,
    novo: Canto,
    area: AreaFlutuante,
    tamanho: Size,
    mola: SpringSpec<Offset>,
    velocidade: Offset,
) {
    // With a fast fling, the frame can pass the corner before the spring pulls it back.
    posicao.animateTo(
        targetValue = posicaoDoCanto(novo, area, tamanho),
        animationSpec = mola,
        initialVelocity = velocidade,
    )
}
