package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Same IconeBalao at 22.dp as IconeBalaoBrancoDoPlayer. Only the tint differs: Cores.acento here.
 */
internal val IconeBalaoAcesoDoPlayer: @Composable () -> Unit = {
    IconeBalao(Modifier.size(22.dp), Cores.acento)
}
