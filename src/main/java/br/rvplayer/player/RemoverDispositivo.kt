/*
 * Removes one device by id through the state and reports the outcome as a notice.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState

/**
 * Remove um aparelho e avisa o resultado.
 */
suspend fun removerDispositivo(
    estado: EstadoDispositivos,
    id: String,
    avisos: Avisos,
    d: Dispositivo,
    removendo: MutableState<Dispositivo?>,
) {
    val sucesso = estado.remover(id)
    if (sucesso) {
        // Cleared only on success, so after a failure the device stays marked as being removed.
        removendo.value = null
        avisos.sucesso("${d.nome} foi removido da conta")
    } else {
        avisos.erro("Não consegui remover. Tente de novo.")
    }
}
