package br.rvplayer.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Faz a chamada à API e devolve o corpo da resposta em texto.
 */
suspend fun Xtream.chamar(conta: Conta, acao: String, extra: String): String =
    withContext(Dispatchers.IO) {
        val pedido = pedido(conta, acao, extra)
        val ehAPIDisponivel = http.newCall(pedido).execute()
        // `use` closes the response even when a non-success status throws; the whole body is read
        // into one string.
        ehAPIDisponivel.use { resposta ->
            if (!resposta.isSuccessful) throw Exception("Servidor respondeu ${resposta.code}")
            resposta.body?.string() ?: throw Exception("Resposta vazia")
        }
    }
