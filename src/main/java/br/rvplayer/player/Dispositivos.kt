/*
 * Builds the account's device page in Compose and parses pairing links. The page loads the device
 * list through EstadoDispositivos, shows this device first, lists the others with a remove sheet
 * for each, and offers a QR reader or a typed code to connect another device. Pairing input goes
 * through pedidoDoLink, and the resulting PedidoDeLiberacao is handed to the caller's callback.
 * Local state holds the QR reader flag, the two-tap confirmation for disconnecting everyone else,
 * and the device picked for removal; removals run as coroutines in a scope tied to the
 * composition.
 */
package br.rvplayer.player

import android.content.Context
import android.os.Build
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** O nome deste aparelho, como ele aparece na lista de dispositivos da conta. */
internal fun nomeDoAparelho(): String = Build.MODEL?.takeIf { it.isNotBlank() } ?: "Aparelho"

/** "tv", "tablet" ou "celular": o ícone que a lista de dispositivos mostra. */
internal fun plataformaDoAparelho(ctx: Context): String = when {
    // TelaTv.ativa is checked first, so a TV whose screen is wide enough for the tablet rule still
    // reports "tv".
    TelaTv.ativa -> "tv"
    // Goes by the smallest screen side: 600 dp gives "tablet", 599 dp gives "celular".
    ctx.resources.configuration.smallestScreenWidthDp >= 600 -> "tablet"
    else -> "celular"
}

internal fun pedidoDoLink(texto: String): PedidoDeLiberacao? {
    val alvo = texto.trim()
    if (!alvo.startsWith("rvplayer://parear", ignoreCase = true)) {
        return pedidoDoLinkCodigo(alvo)?.let { PedidoDeLiberacao(codigo = it) }
    }

    // With no '?', this yields one empty part that has no '=' and is dropped. Parts without '='
    // are skipped, toMap keeps the last value of a repeated key, and values are not URL-decoded.
    val parametros = alvo.substringAfter('?', "")
        .split('&')
        .mapNotNull { parte ->
            parte.split('=', limit = 2)
                .takeIf { it.size == 2 }
                ?.let { it[0] to it[1] }
        }
        .toMap()
    // A missing or malformed c rejects the whole link with null.
    val codigo = pedidoDoLinkCodigo(parametros["c"].orEmpty()) ?: return null
    // A chave pública vem em Base64 URL sem padding (Lacre).
    val cliente = parametros["k"]?.takeIf { Regex("[A-Za-z0-9_-]+").matches(it) }
    val acaoCrua = parametros["m"]
    // Only the exact, case-sensitive "lista" selects the list action; any other value, or none at
    // all, falls back to "entrar".
    val acao = if (acaoCrua == "lista") "lista" else "entrar"
    return PedidoDeLiberacao(codigo, cliente, acao)
}

/**
 * Keeps letters and digits, which isLetterOrDigit judges by Unicode and not only ASCII, then
 * uppercases the result and accepts exactly six characters: "AB 12" becomes "AB12", which has
 * four, so the result is null.
 */
private fun pedidoDoLinkCodigo(texto: String): String? =
    texto
        .filter { it.isLetterOrDigit() }
        .uppercase()
        .takeIf { it.length == 6 }

/**
 * Same parsing as pedidoDoLink, but only the code is returned.
 */
internal fun codigoDoLinkDeParear(texto: String): String? = pedidoDoLink(texto)?.codigo

/**
 * clienteId picks out this device in the loaded list. aoLiberarComCodigo receives parsed QR
 * requests, or an empty codigo from the "Digitar código" buttons. A null limiteDeDispositivos
 * hides the limit line.
 */
@Composable
internal fun PaginaDispositivos(
    clienteId: String,
    aoLiberarComCodigo: (PedidoDeLiberacao) -> Unit,
    limiteDeDispositivos: Int? = null
) {
    val estado = remember { EstadoDispositivos() }
    val escopo = rememberCoroutineScope()
    val avisos = LocalAvisos.current
    var lendoQr by remember { mutableStateOf(false) }
    var confirmarSaida by remember { mutableStateOf(false) }
    // Kept as a MutableState object so that removerDispositivo receives the same state that
    // paraRemover reads and writes through the delegate below.
    val removendo = remember { mutableStateOf<Dispositivo?>(null) }
    var paraRemover by removendo

    // Keyed on Unit, so the list loads once when the page enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) { estado.carregar() }

    // While reading a QR code, the reader takes the place of the whole page. After a read it
    // closes first, and text that does not parse is dropped without a message.
    if (lendoQr) {
        LeitorDeQr(
            titulo = "Aponte para o código da TV",
            apoio = "O QR está na tela de \"Entrar pelo celular\".",
            aoLer = {
                lendoQr = false
                pedidoDoLink(it)?.let(aoLiberarComCodigo)
            },
            aoFechar = { lendoQr = false }
        )
        // Early return, so the list and the sheet are not composed behind the reader.
        return
    }

    // If this device is not in the list, atual is null and the row falls back to the local model
    // name and platform. Every entry with this clienteId is left out of outros.
    val atual = estado.lista.firstOrNull { it.clienteId == clienteId }
    val outros = estado.lista.filter { it.clienteId != clienteId }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 18.dp)
    ) {
        // Hidden while loading. conectados counts this device plus the others even when atual is
        // null: with a limit of 3 and 2 others it reads "3 de 3" in Cores.alinhando. A limit of 1
        // always shows the free-plan text in the plain colour.
        if (limiteDeDispositivos != null && !estado.carregando) {
            val conectados = outros.size + 1
            val avisoDeLimite = when {
                limiteDeDispositivos == 1 -> "No plano grátis, a conta fica em um aparelho por vez."
                else -> "$conectados de $limiteDeDispositivos aparelhos conectados"
            }
            Text(
                text = avisoDeLimite,
                style = Tipo.apoio.copy(
                    color = if (conectados >= limiteDeDispositivos && limiteDeDispositivos > 1)
                        Cores.alinhando else Cores.fraco
                ),
                modifier = Modifier.padding(vertical = 4.dp)
            )
        }

        SecaoDeDispositivos("Este aparelho")
        LinhaDeDispositivo(
            nome = atual?.nome ?: nomeDoAparelho(),
            plataforma = atual?.plataforma ?: plataformaDoAparelho(LocalContext.current),
            subtitulo = "conectado agora",
            destaque = true,
            aoRemover = null
        )

        Spacer(Modifier.height(24.dp))
        SecaoDeDispositivos("Outros aparelhos")

        when {
            // Loading takes precedence over both the empty message and the list.
            estado.carregando -> Row(
                modifier = Modifier.padding(vertical = 18.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IndicadorSync(0L, fixo = true)
                Spacer(Modifier.width(10.dp))
                Text("Carregando", style = Tipo.miudo)
            }
            outros.isEmpty() -> Text(
                "Nenhum outro aparelho está usando esta conta.",
                style = Tipo.miudo,
                modifier = Modifier.padding(vertical = 14.dp)
            )
            else -> outros.forEach { dispositivo ->
                val visto = tempoRelativo(emMilissegundos(dispositivo.vistoEm))
                LinhaDeDispositivo(
                    nome = dispositivo.nome,
                    plataforma = dispositivo.plataforma,
                    subtitulo = visto?.let { "última sessão $it" }.orEmpty(),
                    destaque = false,
                    aoRemover = { paraRemover = dispositivo }
                )
            }
        }

        // The error shows under the list whatever the loading state.
        estado.erro?.let {
            Spacer(Modifier.height(10.dp))
            Text(
                it,
                style = Tipo.miudo.copy(color = Cores.erro)
            )
        }

        Spacer(Modifier.height(26.dp))
        SecaoDeDispositivos("Conectar um aparelho")
        // On TV there is no QR button, only the typed code.
        if (!LocalEhTv.current) {
            BotaoSolido("Ler QR da TV", { lendoQr = true })
            Spacer(Modifier.height(10.dp))
            BotaoVazado(
                "Digitar código",
                { aoLiberarComCodigo(PedidoDeLiberacao(codigo = "")) }
            )
        } else {
            BotaoVazado(
                "Digitar código",
                { aoLiberarComCodigo(PedidoDeLiberacao(codigo = "")) }
            )
        }

        // The bulk disconnect block is shown only when other devices exist.
        if (outros.isNotEmpty()) {
            Spacer(Modifier.height(26.dp))
            AnimatedVisibility(
                visible = confirmarSaida,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                // Singular or plural by count: 1 gives "1 aparelho", 2 gives "2 aparelhos".
                Text(
                    "Isso vale para ${outros.size} aparelho${if (outros.size > 1) "s" else ""}. Este continua conectado.",
                    style = Tipo.miudo.copy(color = Cores.alinhando),
                    modifier = Modifier.padding(bottom = 10.dp)
                )
            }
            BotaoVazado(
                when {
                    // estado.removendo is shared, so the bulk button shows busy only when no
                    // single device is selected.
                    estado.removendo && paraRemover == null -> "Desconectando"
                    confirmarSaida -> "Confirmar"
                    else -> "Desconectar os outros"
                },
                {
                    // O primeiro toque só pede confirmação; o segundo desconecta.
                    if (confirmarSaida) {
                        confirmarSaida = false
                        // Captures the count at the moment of confirmation so that the call gets
                        // that number.
                        val quantos = outros.size
                        escopo.launch { removerOutrosDispositivos(estado, clienteId, avisos, quantos) }
                    } else {
                        confirmarSaida = true
                    }
                },
                carregando = estado.removendo && paraRemover == null
            )
        }
        Spacer(Modifier.height(30.dp))
    }

    // The sheet stays open while a device is selected. It receives estado.removendo as bloqueada,
    // and Cancel is disabled during a removal.
    paraRemover?.let { dispositivo ->
        Folha({ paraRemover = null }, bloqueada = estado.removendo) {
            Text(
                "Remover ${dispositivo.nome}?",
                style = Tipo.titulo.copy(fontSize = 18.sp)
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "Esse aparelho sai da conta e precisa entrar de novo.",
                style = Tipo.apoio
            )
            Spacer(Modifier.height(20.dp))
            BotaoSolido(
                if (estado.removendo) "Removendo" else "Remover",
                {
                    // A device with no id makes this button do nothing.
                    dispositivo.id?.let { id ->
                        escopo.launch { removerDispositivo(estado, id, avisos, dispositivo, removendo) }
                    }
                },
                corFundo = Cores.erro,
                carregando = estado.removendo
            )
            Spacer(Modifier.height(10.dp))
            BotaoVazado("Cancelar", { paraRemover = null }, !estado.removendo)
        }
    }
}

/**
 * Uppercased, dimmed header, 9.5 sp, with 14 sp passed to tamanhoTv.
 */
@Composable
private fun SecaoDeDispositivos(titulo: String) {
    Text(
        titulo.uppercase(),
        style = Tipo.miudo.copy(
            letterSpacing = 1.2.sp,
            color = Cores.apagado,
            fontSize = 9.5.sp.tamanhoTv(14.sp)
        ),
        modifier = Modifier.padding(start = 4.dp, bottom = 8.dp)
    )
}

/**
 * destaque adds the surface background, a border and accent colours for this device. A null
 * aoRemover hides the remove button.
 */
@Composable
private fun LinhaDeDispositivo(
    nome: String,
    plataforma: String?,
    subtitulo: String,
    destaque: Boolean,
    aoRemover: (() -> Unit)?
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 5.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(if (destaque) Cores.superficie else Color.Transparent)
            .then(
                if (destaque) Modifier.border(1.dp, Cores.linha, RoundedCornerShape(12.dp))
                else Modifier
            )
            .padding(horizontal = 12.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(CircleShape)
                .background(if (destaque) Cores.acento.copy(alpha = 0.16f) else Cores.superficie),
            contentAlignment = Alignment.Center
        ) {
            val cor = if (destaque) Cores.acento else Cores.fraco
            // A null or unknown platform falls back to the phone icon.
            when (plataforma) {
                "tv" -> IconeAoVivo(Modifier.size(18.dp), cor)
                "tablet" -> IconeTablet(Modifier.size(18.dp), cor)
                else -> IconeCelular(Modifier.size(18.dp), cor)
            }
        }
        Spacer(Modifier.width(13.dp))
        // weight(1f) gives the text the remaining width, so the remove button stays at the end and
        // long names are cut with an ellipsis.
        Column(Modifier.weight(1f)) {
            Text(
                nome,
                style = Tipo.corpo.copy(
                    fontWeight = FontWeight.Medium,
                    fontSize = 13.5.sp.tamanhoTv(18.sp)
                ),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            Text(
                subtitulo,
                style = Tipo.miudo.copy(color = if (destaque) Cores.acento else Cores.fraco),
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
        if (aoRemover != null) {
            // Its own interaction source lets the row read the pressed state. With indication
            // null, the scale animation is the only press feedback.
            val fonte = remember { androidx.compose.foundation.interaction.MutableInteractionSource() }
            val pressionado by fonte.collectIsPressedAsState()
            // Shrinks the button to 0.88 while pressed and animates back to 1 on release.
            val escala by animateFloatAsState(
                targetValue = if (pressionado) 0.88f else 1f,
                animationSpec = Movimento.toque(),
                label = "escalaRemover"
            )
            Box(
                modifier = Modifier
                    .size(alvoTv(38.dp))
                    .scale(escala)
                    .clip(CircleShape)
                    .focoTv(forma = CircleShape)
                    .clickable(
                        interactionSource = fonte,
                        indication = null,
                        onClick = aoRemover
                    ),
                contentAlignment = Alignment.Center
            ) {
                IconeFechar(Modifier.size(15.dp), Cores.fraco)
            }
        }
    }
}
