/*
 * Click handler for a subtitle option: it overrides text selection to faixa's track, makes sure
 * text is enabled, records the language through aoEscolherLegenda and bumps versao.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer

internal class ListaDeFaixasLegendaClick(
    private val player: ExoPlayer,
    private val faixa: FaixaDisponivel,
    private val aoEscolherLegenda: (String?) -> Unit,
    private val versao: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setOverrideForType(
                TrackSelectionOverride(faixa.grupo.mediaTrackGroup, faixa.indice),
            )
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
            .build()
        aoEscolherLegenda(faixa.idioma)
        // The counter forces composables that read versao to recompose against the new parameters.
        versao.value++
    }
}
