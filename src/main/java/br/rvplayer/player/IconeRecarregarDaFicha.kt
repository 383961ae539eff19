/*
 * Provides a composable that draws the IconeRecarregar icon at 18 dp in the color given by the
 * caller.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val iconeRecarregarDaFicha: @Composable ((Color) -> Unit) = @Composable { cor ->
  IconeRecarregar(Modifier.size(18.dp), cor)
}
