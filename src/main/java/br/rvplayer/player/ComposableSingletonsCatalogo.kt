/*
 * Holds composable lambdas reused by Catalogo: a one-line search label and two 10 dp icons.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/** Lambdas composable reaproveitados em Catalogo. */
object ComposableSingletonsCatalogoKt {
    /**
     * As an AnimatedContentScope extension, it receives each target string in turn, and text
     * longer than one line ends in an ellipsis instead of wrapping.
     */
    internal val textoBuscar: @Composable (AnimatedContentScope.(String) -> Unit) = { alvo ->
        Text(
            text = "Buscar · " + alvo,
            style = Tipo.corpo.copy(color = Cores.apagado),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
    /**
     * Both icons share the 10 dp size but use different colors.
     */
    internal val iconeCheck: @Composable (() -> Unit) = { IconeCheck(Modifier.size(10.dp), Cores.acento) }
    internal val iconeEstrela: @Composable (() -> Unit) = {
        IconeEstrela(Modifier.size(10.dp), Cores.alinhando, preenchido = true)
    }
}
