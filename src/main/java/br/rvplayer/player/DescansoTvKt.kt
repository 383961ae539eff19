/*
 * Draws a full-screen, cropped backdrop for a Cartao that slowly zooms and pans over eleven
 * seconds. Nothing is drawn when the card is null.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

object `ComposableSingletons$DescansoTvKt` {

  internal val `lambda-1`: @Composable ((Cartao?) -> Unit) = @Composable { cartao ->
    if (cartao != null) {
      // The progress is keyed on the card key, so a new card starts again from 0.
      val dreno = remember(cartao.chave) { Animatable(0f) }
      LaunchedEffect(cartao.chave) {
        // When Movimento.reduzido is set, progress stays at 0, which leaves a still 1.04 scale
        // shifted 20 dp left.
        if (!Movimento.reduzido) dreno.animateTo(1f, tween(11000, easing = LinearEasing))
      }
      val detalhe = CacheDeDetalhes.de(cartao.chave)
      // Uses the cached detail's fundo first, then capaGrande, then the card's own capa.
      val figura = detalhe?.fundo ?: detalhe?.capaGrande ?: cartao.capa
      AsyncImage(
        model = figura,
        contentDescription = null,
        modifier = Modifier
          .fillMaxSize()
          .graphicsLayer {
            // slow zoom and horizontal pan driven by the animation progress
            val k = 1.04f + 0.1f * dreno.value
            scaleX = k
            scaleY = k
            // From progress 0 to 1, the scale grows from 1.04 to 1.14 and the offset moves from
            // -20 dp to +20 dp.
            translationX = (dreno.value - 0.5f) * 40.dp.toPx()
          },
        contentScale = ContentScale.Crop,
      )
    }
  }
}
