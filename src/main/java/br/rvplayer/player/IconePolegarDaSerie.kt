package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Renders IconePolegar at 18dp; IconePolegarDoFilme draws the same, so keep both matching.
 */
@Composable
fun IconePolegarDaSerie(color: Color) {
    IconePolegar(Modifier.size(18.dp), color)
}
