/*
 * List entry for automatic video quality: it shows as selected while no video override is set, and
 * clicking removes every video override.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer

internal class ListaDeFaixasAutomaticaItem(
    private val player: ExoPlayer,
    private val versao: MutableState<Int>,
) {
    @Composable
    operator fun invoke(item: LazyItemScope) {
        OpcaoFaixa(
            "Automática",
            player.trackSelectionParameters.overrides.keys.none { it.type == C.TRACK_TYPE_VIDEO },
            {
                // With no video override left, the player chooses the video track on its own
                // again.
                player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                    .clearOverridesOfType(C.TRACK_TYPE_VIDEO)
                    .build()
                // The counter forces composables that read versao to re-read the selection state.
                versao.value++
            },
        )
    }
}
