package br.rvplayer.player

import kotlin.coroutines.cancellation.CancellationException

/** Grava as preferencias novas; se der ruim, volta o mapa e avisa. */
internal suspend fun SessaoViewModel.gravarPreferencias(certas: PreferenciasDoPerfil, antes: Map<String, PreferenciasDoPerfil>) {
    runCatching { Dados.salvarPreferenciasDoPerfil(certas) }
        .onFailure {
            if (it is CancellationException) throw it
            // Only a failed save touches the map, restoring the whole antes snapshot.
            preferenciasDosPerfis = antes
            avisos.erro("Não consegui salvar a escolha")
        }
}
