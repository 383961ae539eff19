package br.rvplayer.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

/** Quando contamos a sessão como ao vivo. */
const val SINAL_DE_TELA_MS = 30_000L

/** Uma tela parada por mais que isso conta como encerrada. */
const val TELA_ENCERRADA_MS = 90_000L

/**
 * Impressão da credencial: HMAC-SHA256 com o sal, em hexadecimal, cortada em
 * 32 caracteres. A mesma conta vira sempre o mesmo código.
 */
fun impressaoDaCredencial(sal: String, conta: Conta): String {
    val base = conta.host.trim().trimEnd('/').lowercase()
    // With no user name, the list URL is hashed instead. If that is null, the raw trimmed host is
    // used, which is not lowercased.
    val quem = if (conta.usuario.isNotEmpty()) "$base\n${conta.usuario}"
    else conta.urlLista?.trim() ?: conta.host.trim()
    val mac = Mac.getInstance("HmacSHA256")
    mac.init(SecretKeySpec(sal.toByteArray(), "HmacSHA256"))
    // SHA-256 gives 32 bytes, or 64 hex characters. Taking 32 characters keeps the first 16 bytes.
    return mac.doFinal(quem.toByteArray())
        .joinToString("") { "%02x".format(it) }
        .take(32)
}

/**
 * A tela está ocupada: o [limite] de telas da lista, [quem] está assistindo nas outras, e se o
 * painel conta mais telas abertas do que as vistas ([painelVeMais]).
 */
data class TelaOcupada(val limite: Int, val quem: List<SessaoAtiva>, val painelVeMais: Boolean)

fun decidirTela(
    limite: Int?,
    outras: List<SessaoAtiva>,
    abertasNoPainel: Int?,
): TelaOcupada? {
    // A null or non-positive limit means no limit, so the screen is never reported busy.
    if (limite == null || limite <= 0) return null
    // Conta o maior entre as sessões vistas e as abertas no painel
    val contadas = maxOf(
        outras.size,
        abertasNoPainel ?: 0
    )
    // For example, with a limit of 2, one session seen and 2 open in the panel, the count is 2 and
    // the screen is busy.
    if (contadas < limite) return null
    // The last flag is true when the panel counts more sessions than were seen.
    return TelaOcupada(limite, outras, (abertasNoPainel ?: 0) > outras.size)
}

fun tituloDaTelaOcupada(t: TelaOcupada): String {
    val nomes = t.quem.map { s -> s.perfilNome?.takeIf { it.isNotBlank() } ?: "Alguém" }.distinct()
    return when {
        // Names are deduplicated and blank ones become "Alguém", so two unnamed devices fall into
        // the next branch.
        t.quem.size == 1 && nomes.size == 1 -> {
            val lugar = t.quem[0].aparelhoNome?.takeIf { it.isNotBlank() }
            "${nomes[0]} está assistindo" + (lugar?.let { " em “$it”" } ?: "")
        }
        nomes.size == 1 && t.quem.size > 1 ->
            "${nomes[0]} está assistindo em ${t.quem.size} aparelhos"
        nomes.size > 1 ->
            nomes.dropLast(1).joinToString(", ") + " e " + nomes.last() + " estão assistindo"
        else -> "A lista já está em uso em outro lugar"
    }
}

fun apoioDaTelaOcupada(t: TelaOcupada): String {
    val sua = if (t.limite == 1) "Sua lista permite 1 tela"
    else "Sua lista permite ${t.limite} telas"
    return "$sua ao mesmo tempo. Assistir agora pode interromper quem já está vendo."
}

@Composable
fun FolhaTelaOcupada(
    ocupada: TelaOcupada,
    esperando: Boolean,
    aoEsperar: () -> Unit,
    aoAssistirMesmoAssim: () -> Unit,
    aoFechar: () -> Unit,
) {
    Folha(aoFechar) {
        Text(tituloDaTelaOcupada(ocupada), style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(8.dp))
        Text(
            if (esperando) "Assim que uma tela liberar, começa aqui sozinho."
            else apoioDaTelaOcupada(ocupada),
            style = Tipo.apoio
        )
        Spacer(Modifier.height(20.dp))
        // The button is disabled while waiting.
        BotaoSolido(if (esperando) "Esperando…" else "Esperar", aoEsperar, !esperando)
        Spacer(Modifier.height(10.dp))
        BotaoVazado("Assistir mesmo assim", aoAssistirMesmoAssim)
    }
}
