package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.media3.exoplayer.ExoPlayer

/**
 * Constrói cada item da lista de faixas de áudio em `ListaDeFaixas`:
 * uma [OpcaoFaixa] marcada quando a faixa está selecionada no player.
 */
internal class ItensFaixasAudio(
    private val items: List<FaixaDisponivel>,
    private val player: ExoPlayer,
    private val aoEscolherAudio: (String?) -> Unit,
    private val versao: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, indice: Int) {
        val f = items[indice]
        // Read on every recomposition, so the mark follows the current selection.
        val selecionada = f.grupo.isTrackSelected(f.indice)
        // versao is not a remember key, so a new MutableState instance keeps the cached callback
        // bound to the old one.
        val aoEscolher = remember(player, f, aoEscolherAudio) {
            ListaDeFaixasAudioClick(player, f, aoEscolherAudio, versao)
        }
        OpcaoFaixa(f.nome, selecionada, aoEscolher)
    }
}
