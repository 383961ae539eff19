package br.rvplayer.player

import java.net.URI

/** Devolve a capa aparada para ser guardada, ou null se ela estiver vazia, apontar para o mesmo host do painel ou contiver o usuário ou a
 * senha do painel. */
fun capaParaGuardar(capa: String?, painel: Conta?): String? {
    val limpa = capa?.trim()?.takeIf { it.isNotEmpty() } ?: return null
    if (painel == null) return limpa
    // If the URI fails to parse or has no host, this yields null and skips the host check.
    val hostDaCapa = runCatching { URI(limpa).host?.lowercase() }.getOrNull()
    val hostDoPainel = runCatching { URI(painel.host).host?.lowercase() }.getOrNull()
    if (hostDaCapa != null && hostDaCapa == hostDoPainel) return null
    // Credentials shorter than 3 characters are ignored, so short values don't reject covers by
    // chance.
    val segredos = listOf(painel.usuario, painel.senha).filter { it.length >= 3 }
    if (segredos.any { limpa.contains(it) }) return null
    return limpa
}
