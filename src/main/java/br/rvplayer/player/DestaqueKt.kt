/*
 * Chooses the icon for an AnimatedContent step: 0 draws a 14 dp loading ring, 1 a 13 dp play icon,
 * and any other value a pause icon, all in Cores.texto.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

object `ComposableSingletons$DestaqueKt` {

  internal val `lambda-1`: @Composable (AnimatedContentScope.(Int) -> Unit) = @Composable { etapa ->
    when (etapa) {
      0 -> AnelDeCarregando(Modifier.size(14.dp), Cores.texto)
      1 -> IconePlay(Modifier.size(13.dp), Cores.texto)
      else -> IconePausa(Modifier.size(13.dp), Cores.texto)
    }
  }
}
