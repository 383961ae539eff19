package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * ativo is fixed to true, so this lambda never draws the other state.
 */
internal val IconeRecolherDoPlayer: @Composable () -> Unit = {
    IconeExpandir(Modifier.size(20.dp), ativo = true)
}
