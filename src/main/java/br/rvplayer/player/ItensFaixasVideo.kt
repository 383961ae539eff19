/*
 * Draws one row of a lazy list of video tracks: it shows the track's name and whether its group
 * has that track selected, and hands the click to ListaDeFaixasFaixaClick together with the shared
 * versao state.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.media3.exoplayer.ExoPlayer

internal class ItensFaixasVideo(
    private val items: List<FaixaDisponivel>,
    private val player: ExoPlayer,
    private val versao: MutableState<Int>,
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, i: Int) {
        // i must be a valid index into items.
        val faixa = items[i]
        // The click handler is remembered under player and faixa, so a new one is built only when
        // either of them changes.
        OpcaoFaixa(
            faixa.nome,
            faixa.grupo.isTrackSelected(faixa.indice),
            remember(player, faixa) { ListaDeFaixasFaixaClick(player, faixa, versao) },
        )
    }
}
