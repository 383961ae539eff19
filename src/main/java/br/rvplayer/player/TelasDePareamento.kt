/*
 * Builds the Compose screens and sheets that pair one device with another through a short code.
 * TelaParearTv and FolhaReceberLista each create a code with Pareamento.criar. They show it as
 * letter boxes and as a QR, with a placeholder while it is being made. They then poll
 * Pareamento.consultar every two seconds until approval, expiry or leaving composition, and an
 * approval hands the received list to the caller. FolhaLiberarNaTv is the approving side: the user
 * types the code, buscar looks up the request, an optional four-character check is confirmed, and
 * liberar approves with Pareamento.aprovar, sealing the profile's list when one is needed. In the
 * generating screens, a retry counter used as the LaunchedEffect key restarts the whole
 * create-and-poll cycle.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// --- Aparelho novo: mostra código e QR, espera o celular ---

@Composable
fun TelaParearTv(aoEntrar: (ListaRecebida?) -> Unit, aoVoltar: () -> Unit) {
    // Foca o primeiro botão ao abrir.
    val foco = remember { FocusRequester() }
    // Waits one frame before asking for focus, so the button that carries foco in its modifier is
    // already composed when tentarFoco runs.
    LaunchedEffect(Unit) {
        withFrameNanos { }
        foco.tentarFoco()
    }
    // Screen state: codigo is null while generating or after a creation error, erro holds the
    // message on screen, segundos is the countdown, and tentativa is the restart counter bumped by
    // the button.
    val codigo = remember { mutableStateOf<Pareamento.Codigo?>(null) }
    val erro = remember { mutableStateOf<String?>(null) }
    val segundos = remember { mutableStateOf(0) }
    val tentativa = remember { mutableStateOf(0) }

    // Keyed on tentativa, so each increment cancels the running create-and-poll coroutine and
    // starts over with the code and error cleared.
    LaunchedEffect(tentativa.value) {
        codigo.value = null
        erro.value = null
        // A failed creation becomes the message through textoDoErro, and the effect then stops
        // with codigo still null, which turns the button into a retry.
        val criado = runCatching { Pareamento.criar(nomeDoAparelho()) }
        criado.exceptionOrNull()?.let {
            erro.value = textoDoErro(it, "Não consegui gerar o código. Confira a internet.")
        }
        val c = criado.getOrNull() ?: return@LaunchedEffect
        codigo.value = c

        // Consulta até aprovar, expirar ou a tela sair da composição —
        // o LaunchedEffect cancela sozinho ao sair.
        while (true) {
            // Remaining time is recomputed from the clock on every pass instead of being counted
            // down. For example, 95_400 ms left gives 95 seconds, shown as "1min 35s", and a
            // negative value is clamped to 0.
            val restante = c.expiraEmMs - System.currentTimeMillis()
            segundos.value = (restante / 1000).coerceAtLeast(0).toInt()
            // Expiry is checked locally before each query, so polling stops even when the server
            // never answers Expirado.
            if (restante <= 0) {
                erro.value = "O código expirou."
                break
            }
            when (val estado = Pareamento.consultar(c)) {
                is Pareamento.Estado.Aprovado -> {
                    // Passes the list exactly as received, which may be null, and stops polling;
                    // any further navigation is left to the caller.
                    aoEntrar(estado.lista)
                    break
                }
                is Pareamento.Estado.Expirado -> {
                    erro.value = "O código expirou."
                    break
                }
                is Pareamento.Estado.Falhou -> erro.value = estado.mensagem
                is Pareamento.Estado.Aguardando -> erro.value = null
            }
            // Two seconds between queries; delay is also a point where cancellation takes effect
            // when tentativa changes or the screen leaves composition.
            delay(2000)
        }
    }
    // Two columns side by side, with texts, code and buttons on the left and the QR on the right;
    // the vertical scroll keeps everything reachable on short screens.
    Row(
        modifier = Modifier
            .fillMaxSize()
            .background(Cores.fundo)
            .verticalScroll(rememberScrollState())
            .systemBarsPadding()
            .padding(horizontal = 44.dp, vertical = 28.dp),
        horizontalArrangement = Arrangement.spacedBy(56.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Column(modifier = Modifier.widthIn(max = 430.dp)) {
            Marca()
            Spacer(Modifier.height(18.dp))
            Text("Entrar pelo celular", style = Tipo.titulo)
            Spacer(Modifier.height(6.dp))
            Text(
                "No celular, abra o RV Player e vá em Perfil › Configurações › Dispositivos.",
                style = Tipo.apoio
            )
            Spacer(Modifier.height(22.dp))

            val atual = codigo.value
            // Without a code, this spot shows either the spinner while generating or the creation
            // error in place of the code.
            if (atual == null) {
                if (erro.value == null) Carregando("Gerando código…")
                else Text(erro.value ?: "", style = Tipo.apoio.copy(color = Cores.erro))
            } else {
                CodigoDeParear(atual.codigo)
                Spacer(Modifier.height(12.dp))
                // Countdown label; once segundos reaches 0 it reads "Expirado" instead of a time.
                val expira = segundos.value.let {
                    if (it > 0) "Vale por mais ${emMinutosESegundos(it)}" else "Expirado"
                }
                // The line pairs the countdown with the code's check characters, and during the
                // last 30 seconds (1..30) it switches to the warning colour.
                Text(
                    "$expira · conferência ${atual.impressao}",
                    style = Tipo.miudo.copy(
                        color = if (segundos.value in 1..30) Cores.alinhando else Cores.fraco
                    )
                )
            }

            Spacer(Modifier.height(22.dp))
            // Errors that arrive while a code exists, such as a failed query or expiry, fade in
            // below it. Before a code exists, the error is drawn in the code's place instead, so
            // it never appears twice.
            AnimatedVisibility(visible = erro.value != null && atual != null, enter = fadeIn(), exit = fadeOut()) {
                Text(erro.value ?: "", style = Tipo.apoio.copy(color = Cores.erro))
            }
            Spacer(Modifier.height(22.dp))
            // True only when creation failed, which relabels the button as a retry.
            val semCodigoRuim = atual == null && erro.value != null
            // The button is disabled only while a code is being generated with no error yet; it is
            // the target of the initial focus.
            BotaoVazado(
                texto = if (semCodigoRuim) "Tentar de novo" else "Gerar outro código",
                aoTocar = { tentativa.value += 1 },
                ativo = !(atual == null && erro.value == null),
                modifier = Modifier
                    .width(280.dp)
                    .focusRequester(foco)
            )
            Spacer(Modifier.height(8.dp))
            BotaoVazado("Digitar email e senha", aoTocar = aoVoltar, modifier = Modifier.width(280.dp))
        }

        // The right column shows the placeholder while generating, the QR once a code exists, and
        // nothing after a creation error.
        val atual = codigo.value
        if (atual == null && erro.value == null) {
            LugarDoQr(220.dp)
        } else if (atual != null) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The QR carries the code's link, while the left column shows the same code for
                // typing by hand.
                QrCode(conteudo = atual.link, tamanho = 220.dp)
                Spacer(Modifier.height(12.dp))
                Text(
                    "Ou aponte a câmera\ndo celular para cá.",
                    style = Tipo.miudo,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}

/** O lugar do QR enquanto o código não vem. */
@Composable
private fun LugarDoQr(tamanho: Dp) {
    // Uses the same rounded tile shape as QrCode, and both screens pass the same size to each, so
    // swapping the placeholder for the QR keeps the layout still.
    Box(
        modifier = Modifier
            .size(tamanho)
            .clip(RoundedCornerShape(12.dp))
            .background(Cores.superficie),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Girando(Modifier.size(26.dp))
            Spacer(Modifier.height(12.dp))
            Text("Gerando código…", style = Tipo.miudo)
        }
    }
}

@Composable
private fun CodigoDeParear(codigo: String) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(7.dp),
        verticalAlignment = Alignment.Top
    ) {
        // One fixed 44 by 56 dp box per character, so a six-character code takes 6×44 + 5×7 = 299
        // dp of width.
        for (letra in codigo) {
            Box(
                modifier = Modifier
                    .size(width = 44.dp, height = 56.dp)
                    .clip(RoundedCornerShape(9.dp))
                    .background(Cores.elevada),
                contentAlignment = Alignment.Center
            ) {
                Text(letra.toString(), style = Tipo.codigo.copy(fontSize = 27.sp))
            }
        }
    }
}

/**
 * Desenha o QR do conteúdo: o Canvas pinta só as células escuras da matriz.
 * Sem matriz, fica só o fundo no lugar do QR.
 */
@Composable
fun QrCode(conteudo: String, tamanho: Dp = 172.dp) {
    // Só recalcula a matriz quando o conteúdo muda.
    val matriz = remember(conteudo) { matrizDoQr(conteudo) }

    // When matrizDoQr gives no matrix, only an empty tile of the requested size is drawn.
    if (matriz == null) {
        Box(
            modifier = Modifier
                .size(tamanho)
                .clip(RoundedCornerShape(12.dp))
                .background(Cores.elevada)
        )
        return
    }
    // The white background with 12 dp of padding leaves a white margin around the dark modules.
    Box(
        modifier = Modifier
            .size(tamanho)
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .padding(12.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Canvas(Modifier.fillMaxSize()) {
            // The module size is the shorter side divided by the row count; for example, 196 px
            // and 25 rows give 7.84 px per module. Both loops use the row count, so the matrix is
            // treated as square.
            val celula = size.minDimension / matriz.size
            for (y in matriz.indices) {
                for (x in matriz.indices) {
                    if (matriz[y][x]) {
                        // +0.5px no tamanho evita frestas entre células vizinhas.
                        drawRect(
                            color = Color.Black,
                            topLeft = Offset(x * celula, y * celula),
                            size = Size(celula + 0.5f, celula + 0.5f)
                        )
                    }
                }
            }
        }
    }
}

/**
 * Formats remaining seconds: 125 gives "2min 05s" with the seconds padded to two digits, and 45
 * gives "45s".
 */
private fun emMinutosESegundos(segundos: Int): String {
    val s = segundos % 60
    val m = segundos / 60
    return if (m > 0) "${m}min ${s.toString().padStart(2, '0')}s" else "${s}s"
}

// --- Folha pra liberar outro aparelho ---

@Composable
fun FolhaLiberarNaTv(
    pedidoInicial: PedidoDeLiberacao,
    perfilComLista: String?,
    lacrarLista: (String, String) -> String?,
    limiteDeAparelhos: Int?,
    aoFechar: () -> Unit
) {
    // State starts from pedidoInicial, so when it already has a key, the first tap goes straight
    // to liberar without a lookup.
    var codigo by remember { mutableStateOf(pedidoInicial.codigo) }
    var chaveDaLista by remember { mutableStateOf(pedidoInicial.chave) }
    var modo by remember { mutableStateOf(pedidoInicial.modo) }
    var confirmacaoPendente by remember { mutableStateOf<String?>(null) }
    var ocupado by remember { mutableStateOf(false) }
    var erro by remember { mutableStateOf<String?>(null) }
    var pronto by remember { mutableStateOf(false) }
    val escopo = rememberCoroutineScope()
    val avisar = LocalAvisos.current
    // Read on each composition to choose titles, texts and whether the button is enabled.
    val paraLista = modo == "lista"

    fun liberar() {
        // Read at call time, so a mode set by buscar() just before is already seen here.
        val paraLista = modo == "lista"
        ocupado = true
        erro = null
        escopo.launch {
            val resultado = runCatching {
                // The list is sealed only when a key is known; lacrarLista gets the key and the
                // typed code and may return null.
                val selada = chaveDaLista?.let { lacrarLista(it, codigo) }
                // In list mode, an approval without a sealed list is refused before any call, and
                // the thrown message reaches erro through textoDoErro.
                if (paraLista && selada == null) {
                    throw Exception("Este perfil ainda não tem lista para enviar.")
                }
                // In account mode, selada may be null, so the other device is approved without a
                // list.
                Pareamento.aprovar(codigo, selada)
            }
            resultado.onSuccess {
                pronto = true
                avisar.sucesso(if (paraLista) "Lista enviada" else "TV conectada à conta")
            }
            resultado.exceptionOrNull()?.let {
                erro = textoDoErro(it, "Não consegui liberar. Tente de novo.")
            }
            // Runs after both outcomes, so the form becomes usable again.
            ocupado = false
        }
    }

    // Busca o pedido do código; se ele trouxer impressão, pede a conferência
    // antes de liberar.
    fun buscar() {
        ocupado = true
        erro = null
        escopo.launch {
            val resultado = runCatching { Pareamento.pedido(codigo) }
            resultado.onSuccess { pedido ->
                modo = pedido.modo
                chaveDaLista = pedido.chave
                // A fingerprint makes the user compare the four characters before approving;
                // without one, approval starts at once.
                // liberar() takes over ocupado, so the button stays busy until the approval ends.
                if (pedido.impressao != null) confirmacaoPendente = pedido.impressao
                else return@launch liberar()
            }
            resultado.onFailure {
                erro = textoDoErro(it, "Não consegui achar esse código.")
            }
            ocupado = false
        }
    }

    // Folha receives the busy flag as bloqueada while a lookup or approval runs.
    Folha(aoFechar = aoFechar, bloqueada = ocupado) {
        Text(if (paraLista) "Enviar a lista" else "Liberar acesso na TV", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(6.dp))
        Text(
            when {
                // Finished states are checked first, then the confirmation step, and the typing
                // prompt is the fallback.
                pronto && paraLista -> "A lista já está no outro aparelho."
                pronto -> "A TV já pode entrar com a sua conta."
                confirmacaoPendente != null -> "Confira se a outra tela mostra estes quatro caracteres."
                else -> "Digite o código que aparece na outra tela."
            },
            style = Tipo.apoio
        )

        if (!pronto) {
            Spacer(Modifier.height(24.dp))
            if (confirmacaoPendente != null) {
                // The four check characters replace the input field and use the same letter boxes
                // as the code.
                CodigoDeParear(confirmacaoPendente!!)
            } else {
                // Each edit is normalized, so "ab-12c9z" becomes "AB12C9". The edit also drops the
                // known key and the error, so the next tap runs buscar again for the new code.
                CampoLinha(
                    valor = codigo,
                    aoMudar = {
                        // Só letras e dígitos, em maiúsculas, até 6.
                        codigo = it.uppercase()
                            .filter { c -> c.isLetterOrDigit() }
                            .take(6)
                        chaveDaLista = null
                        erro = null
                    },
                    dica = "ABC123",
                    teclado = KeyboardOptions(capitalization = KeyboardCapitalization.Characters),
                    centralizado = true,
                    espacamento = 6.sp,
                    rotulo = "Código da outra tela",
                    habilitado = !ocupado
                )
            }
            Spacer(Modifier.height(14.dp))
            Text(
                when {
                    // A profile name means a list will be sealed and sent; without one, the text
                    // depends on the mode.
                    perfilComLista != null ->
                        "A lista do perfil $perfilComLista vai junto."
                    paraLista -> "Este perfil ainda não tem lista neste aparelho."
                    else -> "Este perfil ainda não tem lista: a TV vai pedir uma."
                },
                style = Tipo.miudo
            )
            // Shown only for account approval when the device limit is exactly one.
            if (!paraLista && limiteDeAparelhos == 1) {
                Spacer(Modifier.height(8.dp))
                Text(
                    "No plano grátis, ao entrar na TV este celular sai da conta.",
                    style = Tipo.miudo.copy(color = Cores.alinhando)
                )
            }
            Spacer(Modifier.height(14.dp))
            CaixaDeErro(erro)
            Spacer(Modifier.height(22.dp))
            // Enabled only with exactly six characters and, in list mode, a profile that has a
            // list. While ocupado, the label reads "Liberando" whatever the step.
            BotaoSolido(
                texto = when {
                    ocupado -> "Liberando"
                    confirmacaoPendente != null -> "É o mesmo, liberar"
                    paraLista -> "Enviar a lista"
                    limiteDeAparelhos == 1 -> "Entrar na TV e sair deste celular"
                    else -> "Liberar esta conta na TV"
                },
                aoTocar = {
                    when {
                        // A known key or a pending check means the request was already looked up,
                        // so the tap approves; otherwise the tap looks the code up first.
                        chaveDaLista != null || confirmacaoPendente != null -> liberar()
                        else -> buscar()
                    }
                },
                habilitado = codigo.length == 6 &&
                    (!paraLista || perfilComLista != null),
                carregando = ocupado
            )
            Spacer(Modifier.height(10.dp))
            // "Não é o mesmo" just closes the sheet, the same as Cancelar, and is disabled while
            // busy.
            BotaoVazado(
                if (confirmacaoPendente != null) "Não é o mesmo" else "Cancelar",
                aoTocar = aoFechar,
                ativo = !ocupado
            )
        } else {
            Spacer(Modifier.height(22.dp))
            // After a successful approval, the form is replaced by a single close button.
            BotaoSolido("Fechar", aoFechar)
        }
    }
}

// --- Folha pra receber a lista de outro aparelho ---

@Composable
fun FolhaReceberLista(aoReceber: (ListaRecebida) -> Unit, aoFechar: () -> Unit) {
    // Same state as TelaParearTv, minus the countdown.
    var codigo by remember { mutableStateOf<Pareamento.Codigo?>(null) }
    var erro by remember { mutableStateOf<String?>(null) }
    var tentativa by remember { mutableStateOf(0) }

    LaunchedEffect(tentativa) {
        codigo = null
        erro = null
        // Creates the code with "lista" as the second argument, while TelaParearTv passes only the
        // device name.
        val criado = runCatching { Pareamento.criar(nomeDoAparelho(), "lista") }
        criado.exceptionOrNull()?.let {
            erro = textoDoErro(it, "Não consegui gerar o código. Confira a internet.")
        }
        val c = criado.getOrNull() ?: return@LaunchedEffect
        codigo = c

        // Consulta até aprovar ou expirar.
        while (true) {
            // Checks expiry with >= before each query and leaves the whole effect, with the same
            // result as the break in TelaParearTv.
            if (System.currentTimeMillis() >= c.expiraEmMs) {
                erro = "O código expirou."
                return@LaunchedEffect
            }
            when (val estado = Pareamento.consultar(c)) {
                is Pareamento.Estado.Aprovado -> {
                    val lista = estado.lista
                    // Here an approval without a list is an error, unlike TelaParearTv, and the
                    // user must generate another code.
                    if (lista != null) aoReceber(lista)
                    else erro = "Não consegui abrir a lista. Gere outro código."
                    return@LaunchedEffect
                }
                is Pareamento.Estado.Expirado -> {
                    erro = "O código expirou."
                    return@LaunchedEffect
                }
                is Pareamento.Estado.Falhou -> erro = estado.mensagem
                is Pareamento.Estado.Aguardando -> erro = null
            }
            // Two seconds between queries; changing tentativa cancels the wait and restarts the
            // cycle.
            delay(2000)
        }
    }

    Folha(aoFechar = aoFechar) {
        Text("Receber de outro aparelho", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(6.dp))
        Text(
            "No aparelho que já tem a lista, vá em Perfil › Configurações › Dispositivos e leia este QR.",
            style = Tipo.apoio
        )
        Spacer(Modifier.height(20.dp))

        val atual = codigo
        if (atual == null) {
            Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                // While generating, the QR placeholder is shown; after a creation error, the error
                // box takes its place.
                if (erro == null) LugarDoQr(200.dp)
                else CaixaDeErro(erro)
            }
        } else {
            Column(modifier = Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                QrCode(conteudo = atual.link, tamanho = 200.dp)
                Spacer(Modifier.height(14.dp))
                CodigoDeParear(atual.codigo)
                Spacer(Modifier.height(10.dp))
                Text("Conferência: ${atual.impressao}", style = Tipo.miudo)
            }
            // Query errors and expiry are shown under the code while the code stays on screen.
            erro?.let {
                Spacer(Modifier.height(10.dp))
                CaixaDeErro(it)
            }
        }
        Spacer(Modifier.height(20.dp))
        // Disabled only while the first code is still being generated, and labelled as a retry
        // after a creation error.
        BotaoVazado(
            texto = if (atual == null && erro != null) "Tentar de novo" else "Gerar outro código",
            aoTocar = { tentativa += 1 },
            ativo = atual != null || erro != null
        )
        Spacer(Modifier.height(8.dp))
        BotaoVazado("Cancelar", aoTocar = aoFechar)
    }
}
