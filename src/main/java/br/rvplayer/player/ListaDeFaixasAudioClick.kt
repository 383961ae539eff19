/*
 * Click handler for an audio option: it sets a track selection override that picks faixa's track
 * within its group, reports that track's language, then bumps versao.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer

internal class ListaDeFaixasAudioClick(
    private val player: ExoPlayer,
    private val faixa: FaixaDisponivel,
    private val aoEscolherAudio: (String?) -> Unit,
    private val versao: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setOverrideForType(
                TrackSelectionOverride(faixa.grupo.mediaTrackGroup, faixa.indice),
            )
            .setTrackTypeDisabled(C.TRACK_TYPE_AUDIO, false)
            .build()
        aoEscolherAudio(faixa.idioma)
        // The player's parameters are not Compose state, so this counter is what makes readers
        // recompose.
        versao.value++
    }
}
