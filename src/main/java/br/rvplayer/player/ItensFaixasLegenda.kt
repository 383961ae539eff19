package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.media3.exoplayer.ExoPlayer

/**
 * Constrói cada item da lista de faixas de legenda.
 * A seleção considera DOIS sinais: se a legenda está desligada e se a
 * faixa está efetivamente selecionada.
 */
internal class ItensFaixasLegenda(
    private val items: List<FaixaDisponivel>,
    private val legendaDesligada: Boolean,
    private val player: ExoPlayer,
    private val aoEscolherLegenda: (String?) -> Unit,
    private val versao: MutableState<Int>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, indice: Int) {
        val f = items[indice]
        // While subtitles are off, no item is marked, even if a track still reports selected.
        val selecionada = !legendaDesligada && f.grupo.isTrackSelected(f.indice)
        // versao is not a remember key, so the cached callback keeps the first MutableState
        // instance it received.
        val aoEscolher = remember(player, f, aoEscolherLegenda) {
            ListaDeFaixasLegendaClick(player, f, aoEscolherLegenda, versao)
        }
        OpcaoFaixa(f.nome, selecionada, aoEscolher)
    }
}
