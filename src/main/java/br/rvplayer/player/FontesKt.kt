@file:JvmName("FontesKt")

package br.rvplayer.player

import java.net.URI
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request

// Os dois tipos de conta.

internal const val FONTE_M3U = ListaDoPerfil.TIPO_M3U

internal const val FONTE_XTREAM = "xtream"

/**
 * A lista pública de demonstração.
 *
 * `null` enquanto a URL ainda tiver o marcador "PREENCHER".
 */
internal val LISTA_DE_DEMONSTRACAO: String? =
    BuildConfig.LISTA_DE_DEMONSTRACAO
        .takeIf { !it.contains("PREENCHER") }

internal val GUIA_DE_DEMONSTRACAO: String? =
    LISTA_DE_DEMONSTRACAO?.substringBeforeLast('/')?.plus("/guia.xml")

/**
 * Monta uma conta M3U a partir da URL que o usuário cola na tela de login;
 * usuário e senha saem dos parâmetros `username` e `password` da URL.
 */
internal fun contaM3u(urlLista: String, urlGuia: String?, maxTelas: Int? = null): Conta {
    val url = urlLista.trim()
    val uri = runCatching { URI(url) }.getOrNull()
    val servidor = uri?.let {
        "${it.scheme ?: "http"}://${it.host ?: ""}${if (it.port > 0) ":${it.port}" else ""}"
    } ?: url

    val parametros = (uri?.rawQuery.orEmpty())
        .split('&')
        .mapNotNull {
            val partes = it.split('=', limit = 2)
            if (partes.size == 2) partes[0] to partes[1] else null
        }
        .toMap()

    return Conta(
        host = servidor,
        usuario = parametros["username"].orEmpty(),
        senha = parametros["password"].orEmpty(),
        tipo = FONTE_M3U,
        urlLista = url,
        urlGuia = urlGuia?.trim()?.takeIf { it.isNotEmpty() },
        maxTelas = maxTelas?.takeIf { it > 0 },
    )
}

/**
 * A lista de demonstração responde a um HEAD em até 3 segundos?
 *
 * Falso também quando não há demonstração ou a requisição falha.
 */
internal suspend fun demonstracaoNoAr(): Boolean {
    val url = LISTA_DE_DEMONSTRACAO ?: return false
    return withContext(Dispatchers.IO) {
        runCatching {
            val http = OkHttpClient.Builder()
                .connectTimeout(3, TimeUnit.SECONDS)
                .readTimeout(3, TimeUnit.SECONDS)
                .build()
            val resposta = http.newCall(Request.Builder().url(url).head().build()).execute()
            resposta.use { it.isSuccessful }
        }.getOrDefault(false)
    }
}
