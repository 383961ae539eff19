package br.rvplayer.player

/** Registra o aparelho passando os ids dos aparelhos que já ocupam a conta. */
internal suspend fun SessaoViewModel.passarPeloLimite(primeiro: Registro): Registro {
    // Precondition: primeiro must be Registro.SemVaga, otherwise this cast throws
    // ClassCastException.
    val outros = (primeiro as Registro.SemVaga).aparelhos.map { it.id }
    return registrarAparelho(outros)
}
