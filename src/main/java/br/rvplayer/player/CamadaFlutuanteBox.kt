/*
 * Reserves an invisible 16:9 slot of the given width and reports its root bounds to the
 * transition.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.unit.Dp

@Composable
fun CamadaFlutuanteBox(
    largura: Dp,
    transicao: TransicaoDoPlayer?,
) {
    // Height is width times 9/16, so 320dp gives 180dp; alpha 0 and cleared semantics hide the
    // slot while it still takes layout space.
    Box(
        Modifier
            .size(largura, largura * 9f / 16f)
            .onGloballyPositioned { transicao?.alvoDoVideo = it.boundsInRoot() }
            .graphicsLayer { alpha = 0f }
            .clearAndSetSemantics {},
    )
}
