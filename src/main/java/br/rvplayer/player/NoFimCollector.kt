package br.rvplayer.player

import kotlinx.coroutines.flow.FlowCollector

/**
 * Coletor do flow "no fim" do player: marca [PlayerViewModel.noFim]
 * assim que a reprodução é sinalizada como terminada.
 */
internal class NoFimCollector(
    private val vm: PlayerViewModel,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // Only ever sets noFim; a false value never clears it back.
        if (value) vm.noFim = true
    }
}
