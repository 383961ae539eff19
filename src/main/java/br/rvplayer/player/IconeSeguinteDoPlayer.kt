package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Identical to IconeAnteriorDoPlayer apart from ativo = true. Both use 24.dp.
 */
internal val IconeSeguinteDoPlayer: @Composable () -> Unit = {
    IconePular(Modifier.size(24.dp), ativo = true)
}
