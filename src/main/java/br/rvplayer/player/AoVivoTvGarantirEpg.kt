package br.rvplayer.player

import kotlinx.coroutines.delay

private suspend fun garantirEpg(conta: Conta?, cacheEpg: CacheDeEpg, canal: Cartao) {
    // Without an account nothing is fetched.
    conta ?: return
    // Cancelling during this pause skips both fetches.
    delay(250)
    cacheEpg.garantir(conta, canal.id, 10)
    cacheEpg.garantirPassados(conta, canal.id, canal.arquivoDias)
}
