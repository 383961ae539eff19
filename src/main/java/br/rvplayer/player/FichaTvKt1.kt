/*
 * Holds a composable that draws an 18 dp play icon in whatever color the caller passes.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val fichaTvKt1: @Composable ((Color) -> Unit) = @Composable { cor ->
  IconePlay(Modifier.size(18.dp), cor)
}
