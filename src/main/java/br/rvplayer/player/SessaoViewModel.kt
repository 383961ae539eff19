package br.rvplayer.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/** Decisão: tentar carregar, voltar ao login, ou mostrar a tela de "sem conexão". */
internal fun decidirPartida(temRede: Boolean, jaEntrou: Boolean, autenticado: Boolean?): Partida = when {
    // Offline, someone who has entered before gets the no-connection screen; a first entry goes to
    // login, since it needs internet.
    !temRede -> if (jaEntrou) Partida.SEM_CONEXAO else Partida.LOGIN

    // Só volta ao login com recusa nítida (false). null = incerto: deixa a tela tentar.
    autenticado == false -> Partida.LOGIN

    else -> Partida.TENTAR
}

/**
 * Lê o resultado da busca de perfis: lista nula ou sem sessão é falha; lista vazia é
 * "sem perfil".
 */
internal fun lerPerfis(lista: List<Perfil>?, temSessao: Boolean): LeituraDePerfis =
    when {
        lista == null -> LeituraDePerfis.FALHOU

        // This is checked before emptiness, so an empty list without a session is a failure, not
        // "no profile".
        !temSessao -> LeituraDePerfis.FALHOU

        lista.isEmpty() -> LeituraDePerfis.SEM_PERFIL

        else -> LeituraDePerfis.TEM_PERFIL
    }

/**
 * A mensagem da tela no fim de uma tentativa de entrar. Só existe quando não tem rede:
 * null mantém a tela de login como está.
 */
internal fun motivoDoLogin(temRede: Boolean, jaEntrou: Boolean): String? = when {
    temRede -> null
    jaEntrou -> "Sem conexão."
    else -> "Sem conexão. Entrar pela primeira vez precisa de internet."
}

/** Tem rede agora? Sem ConnectivityManager, supõe que sim. */
internal fun redeAgora(ctx: Context): Boolean {
    val cm = ctx.getSystemService(ConnectivityManager::class.java) ?: return true
    // Only a missing ConnectivityManager assumes a network; no active network or no capabilities
    // means offline.
    val rede = cm.activeNetwork ?: return false
    val capacidades = cm.getNetworkCapabilities(rede) ?: return false
    return capacidades.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
}

/**
 * Mensagem de um erro pra tela: a da exceção, quando existe e não parece técnica;
 * senão, `padrao`.
 */
internal fun textoDoErro(e: Throwable, padrao: String): String {
    val dito = e.message
    if (dito.isNullOrBlank() || pareceTecnica(dito)) return padrao
    return dito
}

/**
 * Diz se o texto soa a mensagem de máquina: URL, exceção, nome de código-fonte ou
 * palavras comuns de erro em inglês.
 */
internal fun pareceTecnica(texto: String): Boolean {
    val t = texto.lowercase()
    if ("://" in t || "exception" in t || ".kt" in t || "java." in t) return true
    val sotaque = listOf(" the ", "failed", "error", "unable", "invalid", "not found",
        "denied", "request", "response", "status", "unexpected", "null")
    // Space padding lets " the " match at the start or end, as "The request failed" becomes " the
    // request failed ". Other words match anywhere, even inside longer words.
    return sotaque.any { " $t ".contains(it) }
}

private const val ESPERA_AUTH_MS = 4000L

private const val ESPERA_REDE_MS = 8000L

private const val ESPERA_DA_SESSAO_MS = 12000L

private const val ESPERA_DAS_TELAS_MS = 2500L

/** Seis horas. */
private const val REAPRESENTAR_MS = 6L * 60 * 60 * 1000

/**
 * Os itens do histórico a limpar: os que caem no escopo e no período escolhidos.
 * `atualizadoEmMs` zero conta como fora de qualquer período; "Sempre" não filtra por tempo.
 */
internal fun aLimpar(
    itens: List<ItemHistorico>,
    escopo: EscopoLimpeza,
    periodo: PeriodoLimpeza,
    agoraMs: Long = System.currentTimeMillis(),
): List<ItemHistorico> = itens.filter { item ->
    val noEscopo = when (escopo) {
        EscopoLimpeza.CONTINUAR -> !item.concluido
        EscopoLimpeza.ASSISTIDOS -> item.concluido
        EscopoLimpeza.FILMES -> item.tipo == "movie"
        EscopoLimpeza.SERIES -> item.tipo == "series"
        EscopoLimpeza.TUDO -> true
    }
    // The lower bound is inclusive: with now at 10,000,000 ms and a 3,600,000 ms window, items
    // updated at 6,400,000 ms or later count.
    val noTempo = periodo == PeriodoLimpeza.SEMPRE ||
        (item.atualizadoEmMs > 0 && item.atualizadoEmMs >= agoraMs - periodo.janelaMs)
    noEscopo && noTempo
}
