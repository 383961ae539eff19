package br.rvplayer.player

import kotlin.coroutines.cancellation.CancellationException

/**
 * Liga / desliga o favorito numa obra e, se o servidor rejeitar, desfaz.
 * Se a mensagem do erro falar em "Sua lista", pede o plano.
 */
suspend fun SessaoViewModel.alternarFavorito(
    tinha: Boolean,
    id: String,
    chave: String,
) {
    val resultado = runCatching {
        if (tinha) Dados.desfavoritar(id, chave) else Dados.favoritar(id, chave)
    }
    resultado.exceptionOrNull()?.let {
        if (it is CancellationException) throw it
        // Restores the key's previous state: added back if it was a favourite, removed if not.
        favoritos = if (tinha) favoritos + chave else favoritos - chave
        val msg = it.message
        // A null message falls through to the generic error.
        if (msg != null && msg.contains("Sua lista")) {
            pedirPlano(Recurso.SUA_LISTA)
        } else {
            avisos.erro("Não consegui salvar o favorito")
        }
    }
}
