package br.rvplayer.player

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import okhttp3.Response

/** O servidor de sincronia das salas (uma configuração: aponta para o substituto em stubs/). */
const val URL_SERVIDOR = BuildConfig.URL_SERVIDOR

const val SERVIDOR_DESATUALIZADO =
    "O servidor de sincronia está desatualizado. Reinstale-o para usar este recurso."

const val PROTOCOLO_ANTIGO = 1

private const val LIMITE_DA_MENSAGEM = 300

private const val MAXIMO_DE_MENSAGENS = 120

private const val MAXIMO_DE_TENTATIVAS = 5

// As reações disponíveis na sala.
val REACOES = listOf("amei", "kkkk", "uau", "tenso")

// Descreve quem está na sala além de mim. Sem a lista de nomes, "pessoas" ainda
// permite dizer quantos são.
fun quemEstaNaSala(nomes: List<String>, meuNome: String?, pessoas: Int = 0): String =
    when {
        // Counts are used only with two or more people, e.g. pessoas = 3 gives "Você e mais 2".
        nomes.isEmpty() && pessoas >= 2 -> "Você e mais ${pessoas - 1}"
        else -> {
            // remove drops only the first match, so a repeated name still counts as someone else.
            // The copy leaves nomes intact.
            val outros = nomes.toMutableList().apply { meuNome?.let { remove(it) } }
            when (outros.size) {
                0 -> "Só você por enquanto"
                1 -> "Você e ${outros[0]}"
                else -> "Você, ${outros.dropLast(1).joinToString(", ")} e ${outros.last()}"
            }
        }
    }

// Diz por quem a sala espera o vídeo carregar; null se não espera ninguém.
fun esperandoPorQuem(esperandoPor: List<String>, meuNome: String?): String? {
    if (esperandoPor.isEmpty()) return null
    // Unlike remove above, filter drops every entry equal to meuNome.
    val restantes = esperandoPor.filter { it != meuNome }
    return when (restantes.size) {
        0 -> "Esperando o seu vídeo carregar"
        1 -> "Esperando ${restantes[0]} carregar"
        else -> "Esperando ${restantes.joinToString(" e ")} carregarem"
    }
}

// Só anuncia quando todos já informaram se têm a mídia e nem todos a têm.
fun disponibilidadeNaSala(membros: List<MembroDaSala>): String? {
    // A null tem means that member has not reported yet.
    if (membros.size < 2 || membros.any { it.tem == null }) return null
    val prontos = membros.count { it.tem == true }
    // With 2 of 3 holding the media, this gives "disponível para 2 de 3".
    return if (prontos == membros.size) null
           else "disponível para $prontos de ${membros.size}"
}

// Traduz o erro recebido pelo OkHttp numa frase útil.
fun explicarFalhaDeConexao(t: Throwable?, resposta: Response?): String = when {
    // 101 is the WebSocket handshake status, so any other status means the server answered but
    // refused the room. This is checked before the exception type.
    resposta != null && resposta.code != 101 ->
        "A sala está fora do ar. Tente de novo em instantes."
    t is UnknownHostException -> "Sem internet. Confira a conexão."
    t is ConnectException || t is SocketTimeoutException ->
        "A sala não respondeu. Tente de novo em instantes."
    else -> "Sem conexão com a sala."
}
