/*
 * Holds two 10 dp icons as shared composable lambdas: a check tinted with Cores.acento, and a star
 * in Cores.alinhando whose third argument is true.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$InicioKt` {
    internal val lambda_1: @Composable () -> Unit = {
        IconeCheck(Modifier.size(10.dp), Cores.acento)
    }

    internal val lambda_2: @Composable () -> Unit = {
        IconeEstrela(Modifier.size(10.dp), Cores.alinhando, true)
    }
}
