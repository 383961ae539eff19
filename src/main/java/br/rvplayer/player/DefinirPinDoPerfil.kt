package br.rvplayer.player

/** Grava (ou tira, se for null) o PIN de um perfil e, se der certo, atualiza o estado. */
internal suspend fun SessaoViewModel.definirPinDoPerfil(id: String, pinHash: String?) {
    runCatching { Dados.definirPinDoPerfil(id, pinHash) }
        .onSuccess {
            // Se o perfil que trocou o PIN e o que esta na mao, anda com ele junto.
            perfil?.let { atual -> if (atual.id == id) perfil = atual.copy(pinHash = pinHash) }
            // Runs only after the save succeeds; on failure perfil and perfis stay as they were
            // and only the error shows.
            perfis = perfis.map { if (it.id == id) it.copy(pinHash = pinHash) else it }
            avisos.mostrar(if (pinHash == null) "PIN tirado deste perfil" else "Perfil protegido com PIN")
        }
        .onFailure { avisos.erro(mensagem(it)) }
}
