package br.rvplayer.player

import kotlinx.coroutines.delay

/**
 * Reapresenta o aparelho à sessão a cada 30 s, sem parar.
 */
internal suspend fun apresentarAparelhoPeriodicamente(sessao: SessaoViewModel) {
    while (true) {
        // The first call comes after 30 s, and only cancellation stops the loop.
        delay(30_000)
        sessao.apresentarAparelho()
    }
}
