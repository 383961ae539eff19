package br.rvplayer.player

import kotlinx.coroutines.flow.FlowCollector

/**
 * Coletor do flow de avisos do cliente de sincronização: repassa cada
 * mensagem como erro para [SessaoViewModel.avisos].
 */
internal class AvisosCollector(
    private val sessao: SessaoViewModel,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        // Every warning, whatever its text, is reported at error level.
        sessao.avisos.erro(value)
    }
}
