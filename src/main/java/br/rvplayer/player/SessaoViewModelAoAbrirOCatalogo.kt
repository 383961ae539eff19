/*
 * Shows each non-null string emitted by a collected flow as an error notice through the model's
 * avisos.
 */
package br.rvplayer.player

import kotlinx.coroutines.flow.FlowCollector

class SessaoViewModelAoAbrirOCatalogo<T>(private val model: SessaoViewModel) : FlowCollector<String?> {
    override suspend fun emit(value: String?) {
        // Null emissions are skipped, so they produce no notice.
        value?.let(model.avisos::erro)
    }
}
