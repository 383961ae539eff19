/*
 * Parameterless slot lambda that draws IconeEpisodios at 22.dp, matching IconeFaixasDoPlayer and
 * IconeAoVivoDoPlayer.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal val IconeEpisodiosDoPlayer: @Composable () -> Unit = {
    IconeEpisodios(Modifier.size(22.dp))
}
