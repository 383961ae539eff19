/*
 * Draws IconePlay in an 18dp by 18dp square, passing the caller's color straight through with no
 * other styling.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
fun IconeAssistirDaFicha(color: Color) {
    IconePlay(Modifier.size(18.dp), color)
}
