/*
 * Keeps two shared composable lambdas for IconeFechar and IconeMicrofone, each fixing the icon
 * size and taking only the color from the caller.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Lambdas composable reaproveitados em CampoDeBusca. */
object ComposableSingletonsCampoDeBuscaKt {
    internal val iconeFechar: @Composable (Color) -> Unit = { color ->
        IconeFechar(modifier = Modifier.size(18.dp), cor = color)
    }
    /**
     * Drawn at 21 dp, three dp larger than the 18 dp lambda above.
     */
    internal val iconeMicrofone: @Composable (Color) -> Unit = { color ->
        IconeMicrofone(modifier = Modifier.size(21.dp), cor = color)
    }
}
