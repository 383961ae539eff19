/*
 * Holds one composable that draws IconeVoltar at 19.dp in a color chosen by the caller.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$ScreensKt$1` {
  @Composable
  public fun invoke(color: Color) {
    // The size is fixed, and only the tint changes from one call to the next.
    IconeVoltar(Modifier.size(19.dp), color)
  }
}
