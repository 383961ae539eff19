package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** O que a tela de dispositivos vê e o que ela faz. */
class EstadoDispositivos {
    var lista by mutableStateOf<List<Dispositivo>>(emptyList()); private set
    var carregando by mutableStateOf(true); private set
    var erro by mutableStateOf<String?>(null)

    /** Indica uma exclusão em andamento. */
    var removendo by mutableStateOf(false); private set

    suspend fun carregar() {
        carregando = true
        // On failure the previous list stays and only erro changes. Either way, carregando is
        // reset.
        runCatching { Dados.dispositivos() }
            .onSuccess { lista = it; erro = null }
            .onFailure { erro = "Não consegui carregar a lista" }
        carregando = false
    }

    /** Remove um dispositivo; se der certo, tira ele da lista sem esperar um
     *  novo carregamento. */
    suspend fun remover(id: String): Boolean {
        removendo = true
        // Any exception means failure, and the list is left untouched.
        val ok = runCatching { Dados.removerDispositivo(id) }.isSuccess
        if (ok) lista = lista.filterNot { it.id == id }
        removendo = false
        return ok
    }

    /** Remove todos os dispositivos menos os do cliente atual. */
    suspend fun removerOutros(meuClienteId: String): Boolean {
        // Devices with no id cannot be sent, so they are skipped.
        val ids = lista.filterNot { it.clienteId == meuClienteId }.mapNotNull { it.id }
        // Nothing to remove counts as success, and no request is made.
        if (ids.isEmpty()) return true
        removendo = true
        val ok = runCatching { Dados.removerDispositivos(ids) }.isSuccess
        if (ok) lista = lista.filter { it.clienteId == meuClienteId || it.id == null }
        removendo = false
        return ok
    }
}
