package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Identical to IconeSeguinteDoPlayer apart from ativo = false. Both use 24.dp.
 */
internal val IconeAnteriorDoPlayer: @Composable () -> Unit = {
    IconePular(Modifier.size(24.dp), ativo = false)
}
