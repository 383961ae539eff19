package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Same IconeBalao at 22.dp as IconeBalaoAcesoDoPlayer. Only the tint differs: white here.
 */
internal val IconeBalaoBrancoDoPlayer: @Composable () -> Unit = {
    IconeBalao(Modifier.size(22.dp), Color.White)
}
