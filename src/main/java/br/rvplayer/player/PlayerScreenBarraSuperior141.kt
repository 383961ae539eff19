/*
 * Draws a 22 dp speaker icon, tinted Cores.acento when vozLigada is true and white otherwise,
 * passing !vozLigada as the third argument.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class `PlayerScreenBarraSuperior141`(
  private val vozLigada: Boolean
) : @Composable () -> Unit {
  @Composable
  override fun invoke() {
    IconeAltoFalante(Modifier.size(22.dp), if (vozLigada) Cores.acento else Color.White,
        !vozLigada)
  }
}
