/*
 * List entry that turns subtitles off: it disables the text track type, records a marker through
 * aoEscolherLegenda and bumps versao so the list recomposes.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

internal class ListaDeFaixasLegendaDesligadaItem(
    private val legendaDesligada: Boolean,
    private val legenda: List<FaixaDisponivel>,
    private val player: ExoPlayer,
    private val aoEscolherLegenda: (String?) -> Unit,
    private val versao: MutableState<Int>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        OpcaoFaixa(
            "Desligada",
            legendaDesligada || legenda.isEmpty(),
            {
                // Only the text type is disabled; any text override stays in the parameters until
                // a subtitle is chosen again.
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                    .build()
                // Marcador gravado quando a legenda foi desligada
                aoEscolherLegenda("@off")
                // The counter forces composables that read versao to re-read the selection state.
                versao.value++
            },
        )
    }
}
