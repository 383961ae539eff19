package br.rvplayer.player

import java.net.URI
import java.net.URLDecoder
import java.net.URLEncoder

/** O convite de uma sala: o código que o servidor conhece e a chave que só o link traz. */
data class ConviteDaSala(val codigo: String, val chave: ChaveDaSala?)

/** As quatro letras do código de uma sala. */
private val CODIGO_DA_SALA = Regex("[A-Za-z]{4}")

/** O domínio dos convites por https: o do app (RV_DOMINIO) quando preenchido, senão o do site. */
private val DOMINIO_DO_CONVITE: String =
    BuildConfig.RV_DOMINIO.takeUnless { it.isBlank() || it.contains("PREENCHER") }
        ?: URI(SITE_DO_APP).host

/**
 * O link para entrar na sala: `https://DOMINIO/sala?c=CODIGO&k=CHAVE` (a chave só quando houver).
 * O app também abre a mesma forma em `rvplayer://sala?c=CODIGO&k=CHAVE`.
 */
fun linkDaSala(codigo: String, chave: ChaveDaSala?): String = buildString {
    append("https://").append(DOMINIO_DO_CONVITE).append("/sala?c=").append(URLEncoder.encode(codigo, "UTF-8"))
    if (chave != null) append("&k=").append(chave.texto)
}

/**
 * O convite que um texto traz: o link da sala (https do app ou rvplayer://sala) ou só as quatro
 * letras do código (sem chave). Qualquer outro texto dá nulo.
 */
fun String.conviteDoTexto(): ConviteDaSala? {
    val texto = trim()
    if (CODIGO_DA_SALA.matches(texto)) return ConviteDaSala(texto.uppercase(), null)
    val uri = runCatching { URI(texto) }.getOrNull() ?: return null
    val daSala = when (uri.scheme?.lowercase()) {
        "rvplayer" -> uri.host.equals("sala", ignoreCase = true)
        "https" -> uri.host.equals(DOMINIO_DO_CONVITE, ignoreCase = true) && uri.path.trimEnd('/') == "/sala"
        else -> false
    }
    if (!daSala) return null
    val parametros = uri.rawQuery.orEmpty().split('&').mapNotNull {
        val partes = it.split('=', limit = 2)
        if (partes.size == 2) partes[0] to URLDecoder.decode(partes[1], "UTF-8") else null
    }.toMap()
    val codigo = parametros["c"]?.trim()?.takeIf { CODIGO_DA_SALA.matches(it) } ?: return null
    return ConviteDaSala(codigo.uppercase(), ChaveDaSala.de(parametros["k"]))
}
