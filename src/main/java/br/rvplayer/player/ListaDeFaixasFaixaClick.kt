/*
 * Click handler that sets an override selecting faixa's track within its group, replacing any
 * override of that track type, then bumps versao so readers recompose.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.media3.common.TrackSelectionOverride
import androidx.media3.exoplayer.ExoPlayer

internal class ListaDeFaixasFaixaClick(
    private val player: ExoPlayer,
    private val faixa: FaixaDisponivel,
    private val versao: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setOverrideForType(
                TrackSelectionOverride(faixa.grupo.mediaTrackGroup, faixa.indice),
            )
            .build()
        versao.value++
    }
}
