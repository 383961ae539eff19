package br.rvplayer.player

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

private suspend fun garantirEpg(conta: Conta?, cacheEpg: CacheDeEpg, canal: Cartao) {
    // Without an account nothing is fetched.
    conta ?: return
    // Cancelling during this pause skips both fetches.
    delay(250)
    cacheEpg.garantir(conta, canal.id, 10)
    cacheEpg.garantirPassados(conta, canal.id, canal.arquivoDias)
}

/** O efeito de cada linha do guia: garante a grade e o que passou do canal. */
internal class GuiaTvEpgEffect(
    private val conta: Conta?,
    private val cacheEpg: CacheDeEpg,
    private val canal: Cartao,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(escopo: CoroutineScope) = garantirEpg(conta, cacheEpg, canal)
}
