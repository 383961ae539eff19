package br.rvplayer.player

import kotlin.coroutines.cancellation.CancellationException

/** Tenta salvar o controle parental novo; se der ruim, volta o que era antes e avisa. */
internal suspend fun SessaoViewModel.gravarControle(certo: ControleParental, antes: ControleParental) {
    runCatching { Dados.salvarControleParental(certo) }
        .onFailure {
            if (it is CancellationException) throw it
            // On a failed save, controleParental goes back to antes before warning.
            controleParental = antes
            avisos.erro("Não consegui salvar o controle parental")
        }
}
