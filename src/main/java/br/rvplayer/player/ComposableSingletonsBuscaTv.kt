/*
 * Holds one shared composable lambda that draws IconeOlho at a fixed 17 dp size, leaving only the
 * color to the caller.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Lambdas composable reaproveitados em BuscaTv. */
object ComposableSingletonsBuscaTvKt {
    internal val iconeOlho: @Composable (Color) -> Unit = { color ->
        IconeOlho(modifier = Modifier.size(17.dp), cor = color)
    }
}
