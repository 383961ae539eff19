/*
 * Turns the server's device-registration reply into a Registro case, reads a session id from a
 * dot-separated token, and draws the screen where the user picks which of the account's other
 * devices sign out so this one can enter. lerRegistro maps the status code and body to Autorizado,
 * SemVaga, Removido or Falhou. TelaLimiteDeAparelhos takes a SemVaga and hands the chosen device
 * ids to aoLiberar. Its picks live in local state that resets when a new SemVaga arrives.
 * LinhaDeEscolha draws each device row, and tempoRelativo turns a last-seen time into short
 * Portuguese text.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.Base64

import kotlin.ranges.coerceIn

import org.json.JSONArray
import org.json.JSONObject

/** How many devices must sign out so this device fits the account's limit. */
internal fun quantosPrecisamSair(limite: Int, outros: Int): Int =
    (outros - limite + 1).coerceIn(0, outros)

/**
 * The device registration reply, read from its status code and raw body text.
 * A body that is not JSON, or an unknown reply, becomes a failure message.
 */
internal fun lerRegistro(codigo: Int, texto: String): Registro {
    // A body that org.json cannot parse as an object, including an empty body, ends here as Falhou
    // carrying only the status code, whatever that code was.
    val resposta = runCatching { JSONObject(texto) }.getOrNull()
        ?: return Registro.Falhou("O servidor respondeu $codigo")
    // Branches are tried in order, so a 2xx reply without ok set to true falls to the last branch
    // and shows the server's erro text or the code.
    return when {
        codigo in 200..299 && resposta.optBoolean("ok") ->
            Registro.Autorizado(limite = resposta.optInt("limite", 1))
        // A 409 counts as a missing slot only when erro is exactly "limite"; any other 409 becomes
        // Falhou.
        codigo == 409 && resposta.optString("erro") == "limite" -> {
            val lista = resposta.optJSONArray("aparelhos") ?: JSONArray()
            // Entries that are not objects or have no id are dropped, so the device list can be
            // shorter than the array or empty. visto_em is treated as absent when it is empty or
            // the literal text "null".
            val aparelhos = (0 until lista.length()).mapNotNull { i ->
                val conta = lista.optJSONObject(i) ?: return@mapNotNull null
                val id = conta.optString("id")
                if (id.isEmpty()) return@mapNotNull null
                AparelhoDaConta(
                    id = id,
                    nome = conta.optString("nome").ifEmpty { "Aparelho" },
                    plataforma = conta.optString("plataforma").ifEmpty { "celular" },
                    vistoEm = conta.optString("visto_em").takeIf { it.isNotEmpty() && it != "null" },
                )
            }
            // When limite is missing it defaults to 1, the same default the success branch uses.
            Registro.SemVaga(limite = resposta.optInt("limite", 1), aparelhos = aparelhos)
        }
        // The flag is true only when motivo is exactly "outro_aparelho"; a missing or different
        // reason gives false.
        codigo == 410 -> Registro.Removido(resposta.optString("motivo") == "outro_aparelho")
        else -> Registro.Falhou(resposta.optString("erro").ifEmpty { "O servidor respondeu $codigo" })
    }
}

/** The `session_id` claim from the token's payload, or null if it is missing or unreadable. */
internal fun sessaoDoToken(token: String): String? = runCatching {
    // The payload is the second dot-separated part. A token with no dot throws here, and
    // runCatching turns that into null.
    val payload = token.split(".")[1]
    // Stripping '=' means padded and unpadded payloads decode the same way. Characters outside the
    // URL-safe alphabet throw and also yield null.
    val bytes = Base64.getUrlDecoder().decode(payload.trimEnd('='))
    JSONObject(String(bytes, Charsets.UTF_8)).optString("session_id").ifEmpty { null }
}.getOrNull()

@Composable
internal fun TelaLimiteDeAparelhos(
    vaga: Registro.SemVaga,
    entrando: Boolean,
    erro: String?,
    aoLiberar: (List<String>) -> Unit,
    /** Shown only when the limit is one device; null hides the button. */
    aoAssinar: (() -> Unit)?,
    aoSairDaConta: () -> Unit,
) {
    // Holds the ids picked to leave. It is keyed on vaga, so a new SemVaga reply clears the picks.
    var selecionados by remember(vaga) { mutableStateOf(setOf<String>()) }
    // When at least as many devices must leave as are listed, every row shows as leaving and none
    // can be tapped. For example, precisamSair 2 with 2 devices gives true.
    val todosSaem = vaga.precisamSair >= vaga.aparelhos.size
    // Picks still needed. For example, needing 2 with 1 picked gives 1, and the button reads
    // "Escolha 1 aparelho".
    val faltaSair = vaga.precisamSair - selecionados.size

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Cores.fundo)
            .verticalScroll(rememberScrollState())
            .systemBarsPadding()
            .padding(24.dp),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            modifier = Modifier.widthIn(max = 440.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Marca(z = false)
            Spacer(Modifier.height(22.dp))

            Text(
                when {
                    vaga.limite == 1 && vaga.aparelhos.size == 1 ->
                        "Sua conta já está conectada em ${vaga.aparelhos[0].nome}"
                    vaga.limite == 1 -> "Sua conta está aberta em outros aparelhos"
                    else -> "Sua conta já está em ${vaga.limite} aparelhos"
                },
                style = Tipo.titulo.copy(fontSize = 20.sp),
                textAlign = TextAlign.Center,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                when {
                    // The one-device message wins over the all-leave message, because the limit is
                    // checked first.
                    vaga.limite == 1 ->
                        "No plano grátis a conta fica em um aparelho por vez."
                    todosSaem -> "Para entrar aqui, os outros aparelhos saem da conta."
                    vaga.precisamSair == 1 -> "Escolha qual aparelho sai para este entrar."
                    else -> "Escolha ${vaga.precisamSair} aparelhos para sair."
                },
                style = Tipo.apoio,
                textAlign = TextAlign.Center,
            )

            Spacer(Modifier.height(20.dp))
            vaga.aparelhos.forEach { conta ->
                val escolhido = todosSaem || conta.id in selecionados
                LinhaDeEscolha(
                    conta = conta,
                    selecionado = escolhido,
                    aoEscolher = if (todosSaem || entrando) {
                        // Rows take no taps while a sign-in is running or when every device leaves
                        // anyway.
                        null
                    } else {
                        {
                            // Tapping a picked device unpicks it. Otherwise it is added while
                            // under the quota. For example, needing 2 with {A, B} picked, tapping
                            // C gives {B, C}.
                            selecionados = when {
                                conta.id in selecionados -> selecionados - conta.id
                                selecionados.size < vaga.precisamSair -> selecionados + conta.id
                                // Only the oldest swaps out once the choice is full.
                                else -> selecionados.drop(1).toSet() + conta.id
                            }
                        }
                    },
                )
            }

            Spacer(Modifier.height(12.dp))
            CaixaDeErro(erro)

            Spacer(Modifier.height(22.dp))
            // The button is enabled only when all leave or the quota is met. A tap sends every
            // listed id in the first case and the picked ids otherwise.
            BotaoSolido(
                texto = when {
                    entrando -> "Entrando"
                    todosSaem || faltaSair <= 0 -> "Desconectar e entrar aqui"
                    else -> "Escolha ${if (faltaSair == 1) "1 aparelho" else "$faltaSair aparelhos"}"
                },
                aoTocar = {
                    aoLiberar(
                        if (todosSaem) vaga.aparelhos.map { it.id }
                        else selecionados.toList(),
                    )
                },
                habilitado = todosSaem || faltaSair <= 0,
                modifier = Modifier
                    .fillMaxWidth()
                    .focoInicialTv(),
                carregando = entrando,
            )
            // The upgrade button appears only on the one-device plan and only when a handler is
            // given.
            if (aoAssinar != null && vaga.limite == 1) {
                Spacer(Modifier.height(10.dp))
                BotaoVazado(
                    texto = "Assinar o premium: até 5 aparelhos",
                    aoTocar = aoAssinar,
                    ativo = !entrando,
                    modifier = Modifier.fillMaxWidth(),
                )
            }
            Spacer(Modifier.height(10.dp))
            // Signing out stays available at all times except during an ongoing sign-in.
            BotaoVazado(
                texto = "Sair da conta",
                aoTocar = aoSairDaConta,
                ativo = !entrando,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

@Composable
private fun LinhaDeEscolha(
    conta: AparelhoDaConta,
    selecionado: Boolean,
    aoEscolher: (() -> Unit)?,
) {
    val forma = RoundedCornerShape(12.dp)
    // Clip comes before background so the fill follows the rounded shape. Focus and click are
    // attached only when aoEscolher is non-null, so inert rows cannot take TV focus either.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 4.dp)
            .clip(forma)
            .background(if (selecionado) Cores.superficie else Color.Transparent)
            .border(
                width = 1.dp,
                color = if (selecionado) Cores.acento.copy(alpha = 0.6f) else Cores.linha,
                shape = forma,
            )
            .let { base -> if (aoEscolher != null) base.focoTv(forma = forma).clickable { aoEscolher() } else base }
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        val cor = if (selecionado) Cores.acento else Cores.fraco
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(Cores.superficie),
        ) {
            // Only "tv" and "tablet" get their own icons. Anything else, including the "celular"
            // default from lerRegistro, shows the phone icon.
            when (conta.plataforma) {
                "tv" -> IconeAoVivo(Modifier.size(18.dp), cor)
                "tablet" -> IconeTablet(Modifier.size(18.dp), cor)
                else -> IconeCelular(Modifier.size(18.dp), cor)
            }
        }
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Text(
                conta.nome,
                style = Tipo.corpo.copy(
                    fontSize = 13.5.sp.tamanhoTv(18.sp),
                    fontWeight = FontWeight.Medium,
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // When tempoRelativo yields null, meaning no usable time or over 30 days, the row says
            // "sem registro de uso".
            Text(
                tempoRelativo(emMilissegundos(conta.vistoEm))?.let { "última sessão $it" }
                    ?: "sem registro de uso",
                style = Tipo.miudo.copy(color = Cores.fraco),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The "sai" tag marks the devices that will leave, including all of them when every device
        // must leave.
        if (selecionado) {
            Text(
                "sai",
                style = Tipo.miudo.copy(color = Cores.acento),
            )
        }
    }
}
/**
 * Returns null for a timestamp of zero or less, and for anything 30 days old or more.
 */
internal fun tempoRelativo(quandoMs: Long, agoraMs: Long = System.currentTimeMillis()): String? {
    if (quandoMs <= 0L) return null
    // Integer division floors the gap to whole minutes. A future timestamp gives a negative value,
    // which is shown as "agora".
    val min = (agoraMs - quandoMs) / 60_000
    return when {
        min < 0L -> "agora"
        min < 2L -> "agora"
        min < 60L -> "$min min"
        min < 120L -> "há 1 hora"
        // For example, 150 minutes gives 150 / 60 = 2, so the text is "2 horas". From 90 up to 119
        // minutes the text is "há 1 hora".
        min < 24 * 60L -> "${min / 60} horas"
        min < 48 * 60L -> "ontem"
        // For example, 3000 minutes is past the 2880 minutes of "ontem", and 3000 / 1440 = 2 gives
        // "2 dias".
        min < 30 * 24 * 60L -> "${min / (24 * 60)} dias"
        else -> null
    }
}
