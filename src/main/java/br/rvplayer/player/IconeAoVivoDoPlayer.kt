/*
 * Parameterless slot lambda that draws IconeAoVivo at a fixed 22.dp in white, so callers need no
 * arguments.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal val IconeAoVivoDoPlayer: @Composable () -> Unit = {
    IconeAoVivo(Modifier.size(22.dp), Color.White)
}
