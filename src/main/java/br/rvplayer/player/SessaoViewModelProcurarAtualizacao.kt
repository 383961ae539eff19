/*
 * Checks for a published update, records that a check happened and sets the update state, then
 * decides whether to offer the update, download it or stay quiet. Manual checks show progress and
 * report failures, while automatic checks treat a failure as EmDia.
 */
package br.rvplayer.player

import java.io.IOException

internal suspend fun SessaoViewModel.procurarAtualizacao(manual: Boolean) {
    if (manual) atualizacao = SituacaoDaAtualizacao.Procurando
    val resultado = runCatching { Atualizador.procurar() }
    // The check is recorded even when the lookup failed.
    Prefs.anotarVerificacao(ctx)
    resultado.exceptionOrNull()?.let { e ->
        atualizacao = if (manual) SituacaoDaAtualizacao.Falhou(null, motivoDaFalhaDeAtualizacao(e))
        else SituacaoDaAtualizacao.EmDia
        return
    }
    val publicada = resultado.getOrNull() ?: run {
        atualizacao = SituacaoDaAtualizacao.EmDia
        return
    }

    // If looking for a local copy fails, the update counts as not downloaded.
    val guardada = runCatching { Atualizador.jaBaixado(ctx, publicada) }.getOrNull()
    atualizacao = if (guardada != null) SituacaoDaAtualizacao.Pronta(publicada, guardada)
    else SituacaoDaAtualizacao.Disponivel(publicada)

    when {
        // Sempre avisa, mesmo se o operador tiver adiado antes.
        publicada.obrigatoriaPara(Atualizador.codigoInstalado) -> ofereceAtualizacao = true
        guardada == null && atualizarSozinho -> baixarAtualizacao(!manual)
        // Only automatic checks reach this offer, and they skip it when this versionCode was
        // postponed.
        !manual && !Prefs.atualizacaoAdiada(ctx, publicada.versionCode) -> ofereceAtualizacao = true
        else -> Unit
    }
}

/** O motivo de uma procura ou de um download que falhou, para a tela. */
internal fun motivoDaFalhaDeAtualizacao(e: Throwable): String = if (e is IOException) "Sem conexão." else mensagem(e)
