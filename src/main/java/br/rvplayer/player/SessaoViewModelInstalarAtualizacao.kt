/*
 * Opens the installer for a ready update and warns the operator if that fails.
 */
package br.rvplayer.player

internal suspend fun SessaoViewModel.instalarAtualizacao(pronta: SituacaoDaAtualizacao.Pronta) {
    val resultado = runCatching { Atualizador.instalar(ctx, pronta.arquivo) }
    if (resultado.isFailure) {
        avisos.erro("N\u00e3o consegui abrir o instalador do Android.")
    }
    // Once the file is gone, Pronta no longer holds, so the state falls back to Disponivel.
    if (!pronta.arquivo.exists()) {
        atualizacao = SituacaoDaAtualizacao.Disponivel(pronta.versao)
    }
}
