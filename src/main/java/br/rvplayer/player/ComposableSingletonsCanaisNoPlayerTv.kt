/*
 * Stores three composable lambdas reused by CanaisNoPlayerTv. Two are row labels that take a focus
 * flag and pass it to LocalContentColorTv for their text color, and one is a fixed message for a
 * lazy list item.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Lambdas composable reaproveitados em CanaisNoPlayerTv. */
object ComposableSingletonsCanaisNoPlayerTvKt {
    /**
     * Typed as a RowScope extension because Modifier.weight(1f) is only reachable there, so the
     * text takes the row width left over.
     */
    internal val rotuloTodos: @Composable (RowScope.(Boolean) -> Unit) = { foco ->
        Text(
            text = "Todos",
            style = Tipo.corpo.copy(fontSize = 15.sp, color = LocalContentColorTv(foco)),
            modifier = Modifier.weight(1f),
        )
    }
    /**
     * The star keeps Cores.alinhando whatever the focus, and only the text color follows foco.
     */
    internal val rotuloFavoritos: @Composable (RowScope.(Boolean) -> Unit) = { foco ->
        IconeEstrela(
            modifier = Modifier.size(14.dp),
            cor = Cores.alinhando,
            preenchido = true,
        )
        Spacer(Modifier.width(8.dp))
        Text(
            text = "Favoritos",
            style = Tipo.corpo.copy(fontSize = 15.sp, color = LocalContentColorTv(foco)),
            modifier = Modifier.weight(1f),
        )
    }
    internal val avisoSemCanais: @Composable (LazyItemScope.() -> Unit) = {
        Text(text = "Nenhum canal aqui.", style = Tipo.apoio)
    }
}
