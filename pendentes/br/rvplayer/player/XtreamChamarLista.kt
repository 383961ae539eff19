/*
 * Runs an Xtream API request on the IO dispatcher and builds a list by streaming the JSON
 * response, with the caller's montar turning the reader into each item.
 */
package br.rvplayer.player

import com.google.gson.stream.JsonReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Faz a chamada e monta a lista lendo a resposta em stream. */
internal suspend fun <T> Xtream.chamarLista(
    conta: Conta,
    acao: String,
    extra: String,
    montar: (JsonReader) -> T
): List<T> = withContext(Dispatchers.IO) {
    val pedido = pedido(conta, acao, extra)
    // execute blocks until the response arrives, which is why this runs on the IO dispatcher.
    val ehAPIDisponivel2 = http.newCall(pedido).execute()
    ehAPIDisponivel2.use { resposta ->
        if (!resposta.isSuccessful) throw Exception("Servidor respondeu ${resposta.code}")
        val corpo = resposta.body ?: throw Exception("Resposta vazia")
        // Both use blocks close the reader and the response even if parsing throws.
        JsonReader(corpo.charStream()).use { leitor -> lerItens(leitor, montar) }
    }
}
