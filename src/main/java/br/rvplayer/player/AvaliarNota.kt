package br.rvplayer.player

import kotlin.coroutines.cancellation.CancellationException

/**
 * Guarda a nota (ou tira se for null) e, se der ruim, avisa e volta o mapa
 * ao que era antes da mudanca.
 */
internal suspend fun SessaoViewModel.avaliarNota(
    conteudoId: String,
    ctxId: String?,
    nota: Int?,
    estadoAntes: Map<String, Int>,
) {
    // A null nota removes the rating instead of saving one.
    // ctxId is the profile and conteudoId the rated key; without a profile the save fails.
    runCatching {
        val perfilId = checkNotNull(ctxId)
        if (nota == null) Dados.desavaliar(perfilId, conteudoId) else Dados.avaliar(perfilId, conteudoId, nota)
    }
        .onFailure {
            if (it is CancellationException) throw it
            // On failure the whole map goes back to estadoAntes.
            avaliacoes = estadoAntes
            avisos.erro("Não consegui guardar a avaliação")
        }
}
