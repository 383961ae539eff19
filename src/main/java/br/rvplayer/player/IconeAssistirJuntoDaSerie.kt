package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Renders IconeAssistirJunto at 18dp; IconeAssistirJuntoDoFilme draws the same, so keep both matching.
 */
@Composable
fun IconeAssistirJuntoDaSerie(color: Color) {
    IconeAssistirJunto(Modifier.size(18.dp), color)
}
