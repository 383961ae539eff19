package br.rvplayer.player

import java.util.concurrent.TimeUnit
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONObject

/**
 * Conexão com uma sala de sincronia. O servidor guarda o estado da sala:
 * quem está, o que está tocando, em que posição e quem comanda.
 *
 * A posição vem medida no **relógio do servidor**, não no de quem está assistindo.
 *
 * O conteúdo, a fila, a duração e os recados do chat vão **lacrados** com a chave
 * da sala: o servidor só repassa o pacote.
 */
class SyncClient(
    private val urlServidor: String,
    private val clienteId: String,
    nome: String = "",
) {
    var nome: String = nome

    /** O estado da sala, como o servidor o conta. */
    private val _estado = MutableStateFlow(EstadoSala())
    val estado: StateFlow<EstadoSala> = _estado

    /** O que se falou na sala, junto com as reações e os avisos de quem entrou ou saiu. */
    private val _conversa = MutableStateFlow<List<MensagemDoChat>>(emptyList())
    val conversa: StateFlow<List<MensagemDoChat>> = _conversa

    /** A reação que acabou de cair na sala. */
    private val _reacao = MutableStateFlow<ReacaoDaSala?>(null)
    val reacao: StateFlow<ReacaoDaSala?> = _reacao

    /**
     * Ajuste manual da posição, somado ao alvo de quem não comanda a sala.
     * Volta a zero quando a sala troca de obra.
     */
    private val _ajusteMs = MutableStateFlow(0L)
    val ajusteMs: StateFlow<Long> = _ajusteMs

    fun ajustar(deltaMs: Long) {
        // The total adjustment stays within ten minutes either way, however many calls add to it.
        _ajusteMs.value = (_ajusteMs.value + deltaMs).coerceIn(-600_000L, 600_000L)
    }

    /** Quem está falando na sala, e como. */
    private val _vozDoOutro = MutableStateFlow(VozDoOutro())
    val vozDoOutro: StateFlow<VozDoOutro> = _vozDoOutro
    /** Os ingressos de voz que o servidor manda. */
    private val _tokensDeVoz = MutableSharedFlow<TokenDeVoz>(
        extraBufferCapacity = 4,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val tokensDeVoz: SharedFlow<TokenDeVoz> = _tokensDeVoz
    /** A ida e volta mais curta medida nos pings desta conexão, em milissegundos. */
    @Volatile private var melhorIdaVolta = Long.MAX_VALUE

    private val _recusasDoPlano = MutableSharedFlow<String>(
        extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val recusasDoPlano: SharedFlow<String> = _recusasDoPlano

    /** Quanto o relógio do servidor está à frente do relógio deste aparelho. */
    @Volatile private var deslocamentoMs = 0L
    /** A chave da sala: vem no link, ou a gente cria uma. */
    @Volatile var chave: ChaveDaSala? = null
        private set

    /** O link para entrar nesta sala. */
    val convite: String? get() = _estado.value.codigo?.let { linkDaSala(it, chave) }
    private val http = OkHttpClient.Builder()
        // Os pings do OkHttp fazem a conexão notar quando a rede cai.
        .pingInterval(20, TimeUnit.SECONDS)
        .build()
    /**
     * SupervisorJob keeps one failed coroutine, such as a ping loop or a retry, from cancelling
     * the others.
     */
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    private var ws: WebSocket? = null
    private var lacoDePing: Job? = null

    /** A última obra em que a sala estava: se ela trocou, o ajuste não vale mais. */
    private var obraDoAjuste: String? = null

    /** O segredo que o servidor dá para voltar ao mesmo lugar na sala depois de uma queda. */
    private var segredoDeReconexao: String? = null
    private var codigoPendente: String? = null
    private var conteudoPendente: Conteudo? = null
    /** O painel de onde vem o conteúdo, quando o próprio conteúdo não diz. */
    var painel: String? = null
    private var posicaoPendente = 0L
    var tokenDaConta: () -> String? = { null }
    private var criarAoConectar = false
    @Volatile private var falhasSeguidas = 0

    /**
     * Cada conexão ganha um número: os avisos de uma conexão que já foi trocada
     * são ignorados e não reconectam nada.
     */
    @Volatile private var geracao = 0
    /** Vale do pedido de criar ou entrar até o servidor responder a ele. */
    @Volatile private var entradaPendente = false
    private val _avisos = MutableSharedFlow<String>(
        extraBufferCapacity = 4, onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )
    val avisos: SharedFlow<String> = _avisos
    /** As reações próprias, contadas: o seu celular já as desenhou quando você apertou. */
    private val reacoesLocais = mutableMapOf<String, Int>()

    /** Desconta uma reação própria que voltou do servidor; diz se havia uma para descontar. */
    private fun consumirReacaoLocal(tipo: String): Boolean {
        synchronized(reacoesLocais) {
            // An absent count means there is nothing to discount; the last unit removes the entry.
            val n = reacoesLocais[tipo] ?: return false
            if (n <= 1) reacoesLocais.remove(tipo) else reacoesLocais[tipo] = n - 1
            return true
        }
    }

    /** Agora, do jeito que o servidor conta: é com isso que uma sala marca um instante. */
    fun agoraNoServidor(): Long = System.currentTimeMillis() + deslocamentoMs

    fun criarSala(conteudo: Conteudo, posMs: Long = 0L) {
        falhasSeguidas = 0
        // Every new room gets a fresh key. It travels only inside the invite link.
        chave = ChaveDaSala.nova()
        _estado.value = _estado.value.copy(erro = null)
        criarAoConectar = true
        codigoPendente = null
        conteudoPendente = conteudo
        posicaoPendente = posMs
        conectar()
    }

    /** Entra por um convite: ele traz o código da sala **e** a chave dela. */
    fun entrarNaSala(convite: ConviteDaSala) {
        falhasSeguidas = 0
        chave = convite.chave
        val codigo = convite.codigo
        _estado.value = _estado.value.copy(erro = null)
        criarAoConectar = false
        conteudoPendente = null
        // Codes are compared on the server as sent, so they go uppercase and without surrounding
        // spaces.
        codigoPendente = codigo.uppercase().trim()
        conectar()
    }

    /** Tenta de novo a sala que não conseguiu abrir ou que caiu. */
    @Synchronized
    fun tentarDeNovo() {
        if (!temObjetivo) return
        falhasSeguidas = 0
        // With a room already known, retrying rejoins it by code instead of creating a new room
        // again.
        _estado.value.codigo?.let {
            criarAoConectar = false
            codigoPendente = it
        }
        _estado.value = _estado.value.copy(erro = null, reconectando = true)
        conectar()
    }

    /** Conecta sem pedir sala nenhuma: não cria e não entra em sala nenhuma. */
    fun conectarSolto() {
        criarAoConectar = false
        codigoPendente = null
        conteudoPendente = null
        conectar()
    }

    @Synchronized
    private fun conectar() {
        lacoDePing?.cancel()
        lacoDePing = null
        // The previous socket is closed before the new one opens, so only one connection at a time
        // reaches the server.
        ws?.close(1000, null)
        ws = null
        // Each connection measures the clock again from scratch. Without this reset, a short round
        // trip from the previous server would block every new measure.
        melhorIdaVolta = Long.MAX_VALUE

        // OkHttp rejects a malformed or non-HTTP URL with IllegalArgumentException while building
        // the request.
        val request = try {
            Request.Builder().url(urlServidor).build()
        } catch (_: IllegalArgumentException) {
            _estado.value = _estado.value.copy(
                conectado = false,
                erro = "Não consegui abrir a sala.",
                reconectando = false,
            )
            return
        }
        // O protocolo e os recursos são do servidor da conexão anterior:
        // somem junto com ela.
        _estado.value = _estado.value.copy(protocolo = null, recursos = emptySet())
        // The counter goes up before the new listener is built. From here on, every listener of an
        // earlier connection sees itself as stale and ignores its events.
        geracao++
        ws = http.newWebSocket(request, Ouvinte(geracao))
    }

    private val temObjetivo: Boolean
        get() = _estado.value.codigo != null || codigoPendente != null || (criarAoConectar && conteudoPendente != null)

    private fun lerMembros(j: JSONObject): List<MembroDaSala> {
        val arr = j.optJSONArray("membros") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            // Members without an id are dropped, because they could not be matched against "eu",
            // "dono" or "silenciar".
            val id = o.optString("id").ifEmpty { return@mapNotNull null }
            val nome = o.optString("nome").ifEmpty { "Alguém" }
            MembroDaSala(
                id = id, nome = nome,
                dono = o.optBoolean("dono"), mudo = o.optBoolean("mudo"),
                voz = o.optBoolean("voz"),
                ouvinte = o.optBoolean("ouvinte"),
                semMicrofone = o.optBoolean("semMicrofone"),
                tem = if (o.isNull("tem") || !o.has("tem")) null else o.optBoolean("tem"),
            )
        }
    }

    /**
     * Uma mensagem para o servidor são dois envelopes: a casca que ele precisa ler
     * (o tipo, o id) e o pacote lacrado com a chave da sala, que ele não abre.
     */
    private fun lacrar(j: JSONObject?): String? =
        chave?.let { if (j != null) LacreDaSala.lacrarJson(it, j) else null }

    private fun lerNomes(j: JSONObject, campo: String): List<String> {
        val arr = j.optJSONArray(campo) ?: return emptyList()
        // Blank entries are left out.
        return (0 until arr.length()).mapNotNull { arr.optString(it).takeIf { s -> s.isNotBlank() } }
    }

    private fun lerFila(j: JSONObject): List<ItemDaFila> {
        val arr = j.optJSONArray("fila") ?: return emptyList()
        return (0 until arr.length()).mapNotNull { i ->
            val o = arr.optJSONObject(i) ?: return@mapNotNull null
            // Queue items whose package cannot be opened, because of no key or the wrong key, are
            // dropped rather than shown empty.
            val c = LacreDaSala.abrirJson(chave, o.optString("pacote"))
                ?.let { conteudoDeJson(it) } ?: return@mapNotNull null
            ItemDaFila(
                id = o.optString("id"), conteudo = c,
                quem = o.optString("quem").ifEmpty { "Alguém" },
                votos = o.optInt("votos"),
                combinou = o.optBoolean("combinou"),
            )
        }
    }

    private fun lerConteudo(j: JSONObject): Conteudo? =
        LacreDaSala.abrirJson(chave, j.optString("pacote"))
            ?.let { conteudoDeJson(it) }

    private fun conteudoDeJson(c: JSONObject) = Conteudo(
        tipo = c.optString("tipo", "movie"),
        streamId = c.optString("streamId"),
        ext = c.optString("ext", "mp4"),
        titulo = c.optString("titulo"),
        capa = c.optString("capa").ifEmpty { null },
        serieId = c.optString("serieId").ifEmpty { null },
        serieNome = c.optString("serieNome").ifEmpty { null },
        temporada = c.optInt("temporada"),
        numero = c.optInt("numero"),
        painel = c.optString("painel").ifEmpty { null },
        obra = c.optString("obra").ifEmpty { null },
    )

    private fun paraJson(c: Conteudo): JSONObject = JSONObject()
        .put("tipo", c.tipo).put("streamId", c.streamId)
        .put("ext", c.ext).put("titulo", c.titulo)
        .put("capa", c.capa ?: "")
        .put("serieId", c.serieId ?: "")
        .put("serieNome", c.serieNome ?: "")
        .put("temporada", c.temporada).put("numero", c.numero)
        .put("obra", obraDoConteudo(c))
        .also { o -> (c.painel ?: painel)?.takeIf { it.isNotEmpty() }?.let { o.put("painel", it) } }

    private fun pingar(webSocket: WebSocket) {
        val t = System.currentTimeMillis()
        enviar(webSocket, JSONObject().put("t", "ping").put("c", t))
    }

    private fun enviar(webSocket: WebSocket, j: JSONObject) {
        try {
            webSocket.send(j.toString())
        } catch (_: Exception) {
        }
    }

    private fun enviar(j: JSONObject) {
        ws?.let { enviar(it, j) }
    }

    /** Pede que a sala abra um conteúdo. */
    fun carregar(conteudo: Conteudo, posMs: Long = 0L) {
        val pacote = lacrar(paraJson(conteudo)) ?: return
        enviar(JSONObject().put("t", "carregar").put("pacote", pacote).put("posMs", posMs))
    }

    /** Põe um conteúdo na fila, lacrado com a chave da sala. */
    fun adicionarNaFila(conteudo: Conteudo) {
        val pacote = lacrar(paraJson(conteudo)) ?: return
        enviar(JSONObject().put("t", "fila-adicionar").put("pacote", pacote))
    }

    /** Diz na sala que este aparelho tem o conteúdo (ou deixou de ter). */
    fun avisarDisponibilidade(tem: Boolean) {
        enviar(JSONObject().put("t", "tenho").put("tem", tem))
    }

    /** Diz para a sala a duração do filme, lacrada como o resto. */
    private var duracaoAvisada = 0L
    fun avisarDuracao(duracaoMs: Long) {
        // Menos de um segundo de diferença não vale um novo aviso.
        if (duracaoMs <= 0 || abs(duracaoMs - duracaoAvisada) < 1_000) return
        val meta = lacrar(JSONObject().put("duracaoMs", duracaoMs)) ?: return
        // The duration is recorded only after sealing succeeds. Without a key, nothing counts as
        // announced and the next call tries again.
        duracaoAvisada = duracaoMs
        enviar(JSONObject().put("t", "meta").put("pacote", meta))
    }

    fun expulsar(id: String) = enviar(JSONObject().put("t", "expulsar").put("id", id))
    fun silenciar(id: String, mudo: Boolean) =
        enviar(JSONObject().put("t", "silenciar").put("id", id).put("mudo", mudo))
    /** Passa o comando da sala para outro membro. */
    fun passarPosto(id: String) = enviar(JSONObject().put("t", "passar").put("id", id))

    /** Vota num item da fila. */
    fun votarNaFila(id: String, gostou: Boolean) =
        enviar(JSONObject().put("t", "fila-votar").put("id", id).put("gostou", gostou))

    /** Tira um item da fila. */
    fun removerDaFila(id: String) = enviar(JSONObject().put("t", "fila-remover").put("id", id))

    /** Move um item da fila para outra posição. */
    fun moverNaFila(id: String, para: Int) =
        enviar(JSONObject().put("t", "fila-mover").put("id", id).put("para", para))

    fun limparFila() = enviar(JSONObject().put("t", "fila-limpar"))

    /** Pede para tocar um item da fila. */
    fun tocarDaFila(id: String, posMs: Long = 0L) =
        enviar(JSONObject().put("t", "fila-tocar").put("id", id).put("posMs", posMs))

    fun controlar(tocando: Boolean, posMs: Long, duracaoMs: Long = 0L) {
        enviar(
            JSONObject().put("t", "controle").put("tocando", tocando)
                .put("posMs", posMs).put("duracaoMs", duracaoMs),
        )
    }

    /** Avisa onde o vídeo está. */
    fun batimento(posMs: Long, duracaoMs: Long = 0L) {
        enviar(JSONObject().put("t", "batimento").put("posMs", posMs).put("duracaoMs", duracaoMs))
    }

    fun avisarBuffer(carregando: Boolean) = enviar(JSONObject().put("t", "buffer").put("carregando", carregando))

    @Synchronized
    fun sair() {
        enviar(JSONObject().put("t", "sair"))
        lacoDePing?.cancel()
        lacoDePing = null
        // Esta conexão ficou para trás: o aviso de queda dela que chegar depois não tem o
        // que fazer, e não pode refazer uma conexão que a gente acabou de fechar.
        geracao++
        entradaPendente = false
        falhasSeguidas = 0
        criarAoConectar = false
        codigoPendente = null
        conteudoPendente = null
        ws?.close(1000, "saiu")
        ws = null
        segredoDeReconexao = null
        chave = null
        esquecerConversa()
        _estado.value = EstadoSala()
    }

    /** A conversa da sala some junto com ela. */
    private fun esquecerConversa() {
        _conversa.value = emptyList()
        _reacao.value = null
        synchronized(reacoesLocais) { reacoesLocais.clear() }
        _vozDoOutro.value = VozDoOutro()
    }

    /** Manda um recado para o chat da sala. Devolve se foi. */
    fun enviarMensagem(texto: String): Boolean {
        // Runs of whitespace, line breaks included, become one space. The cleaned text is cut to
        // 300 characters, and blank text is refused.
        val limpo = texto.replace(Regex("\\s+"), " ").trim().take(300)
        if (limpo.isEmpty()) return false
        val ws = this.ws ?: return false
        // O texto vai lacrado: o servidor só repassa o pacote.
        val pacote = lacrar(JSONObject().put("txt", limpo)) ?: return false
        return try {
            ws.send(JSONObject().put("t", "chat").put("pacote", pacote).toString())
        } catch (_: Exception) {
            false
        }
    }

    /**
     * Manda uma reação para a sala. Devolve **por que não foi**, ou null quando foi.
     */
    fun enviarReacao(reacao: String, posMs: Long): String? {
        if (reacao !in REACOES) return "Reação desconhecida."
        if (!_estado.value.servidorFaz("reacao")) {
            return "O servidor de sincronia está desatualizado. Reinstale-o para usar este recurso."
        }
        val ws = this.ws ?: return "Sem conexão com a sala."
        val ok = try {
            ws.send(
                JSONObject()
                    .put("t", "reacao")
                    .put("reacao", reacao)
                    .put("posMs", posMs.coerceAtLeast(0))
                    .toString(),
            )
        } catch (_: Exception) {
            false
        }
        if (!ok) return "Não consegui enviar a reação."
        // A reação aparece aqui na hora; a contagem evita que o eco dela vindo do
        // servidor seja desenhado de novo.
        synchronized(reacoesLocais) { reacoesLocais[reacao] = (reacoesLocais[reacao] ?: 0) + 1 }
        _reacao.value = ReacaoDaSala(
            id = "local-${System.nanoTime()}",
            quem = nome.ifEmpty { "Você" },
            reacao = reacao,
            posMs = posMs,
            emServidor = agoraNoServidor(),
        )
        return null
    }

    /**
     * Troca o recado cru do servidor por um que se entenda: na entrada, “Mensagem
     * inválida” quer dizer código errado; fora dela, com protocolo antigo, servidor
     * desatualizado.
     */
    private fun traduzirErro(recado: String, naEntrada: Boolean): String = when {
        recado.startsWith("Mensagem inválida") && naEntrada ->
            "Esse código não existe. Confira o link ou as quatro letras."
        // A null protocol counts as 2, so a missing handshake is never read as an outdated server.
        recado.startsWith("Mensagem inválida") && (_estado.value.protocolo ?: 2) < 2 ->
            "O servidor de sincronia está desatualizado. Reinstale-o para usar este recurso."
        else -> recado
    }

    /** Diz na sala se a voz deste aparelho está ligada, e como. */
    fun avisarVoz(ligado: Boolean, semMicrofone: Boolean = false, ouvinte: Boolean = false) {
        val j = JSONObject().put("t", "voz").put("ligado", ligado)
            .put("semMicrofone", semMicrofone)
        when {
            // Como ouvinte, vai sem ingresso.
            ouvinte -> j.put("ouvinte", true)
            // A listener joins without a token. Turning voice on otherwise attaches the account
            // token when there is one; turning it off never sends one.
            ligado -> tokenDaConta()?.let { j.put("token", it) }
        }
        enviar(j)
    }


    fun anotarDaSala(texto: String) {
        val agora = agoraNoServidor()
        // The conversation keeps only the latest 120 lines, counting room notices, messages and
        // reactions.
        _conversa.value = (_conversa.value + MensagemDoChat(
            id = "sala-${System.currentTimeMillis()}",
            quem = "",
            texto = texto,
            emServidor = agora,
            minha = false,
            daSala = true,
        )).takeLast(120)
    }

    /** Pede ao servidor que encerre a sala. */
    fun fecharSala() = enviar(JSONObject().put("t", "fechar"))

    /** Apaga o aviso de sala encerrada depois que a tela o mostrou. */
    fun reconhecerFechamento() {
        _estado.value = _estado.value.copy(aviso = null)
    }

    /**
     * Onde o vídeo deveria estar agora: a posição da sala, andando se ela toca,
     * mais o ajuste de quem não comanda.
     */
    fun posicaoAlvo(): Long {
        val e = _estado.value
        val ajuste = if (e.dono) 0L else _ajusteMs.value
        // While playing, the room position advances by the server time elapsed since emServidor.
        // With posMs = 60 000, emServidor = 1 000 and server now = 4 000, the target is 63 000; a
        // non-owner with an adjustment of -500 gets 62 500.
        val pos = if (e.tocando) e.posMs + (agoraNoServidor() - e.emServidor) else e.posMs
        return pos + ajuste
    }

    private var versao = 0L

    private inner class Ouvinte(private val minhaGeracao: Int) : WebSocketListener() {
        /** Uma conexão que já foi trocada: ouve tudo calada, e não decide nada. */
        private val velho get() = minhaGeracao != geracao

        override fun onOpen(webSocket: WebSocket, response: Response) {
            // Esta conexão já foi trocada: fecha e deixa a de agora assumir.
            if (velho) {
                webSocket.close(1000, null)
                return
            }

            falhasSeguidas = 0
            _estado.value = _estado.value.copy(
                conectado = true,
                erro = null,
                reconectando = false,
            )
            // Primeiro algumas medidas de relógio, depois o pedido de criar ou entrar,
            // e então um ping a cada 30 s.
            lacoDePing = escopo.launch {
                // Five pings 120 ms apart give the offset a few samples before the room request
                // depends on it.
                repeat(5) {
                    pingar(webSocket)
                    delay(120)
                }
                // If no "ola" arrived during the ~600 ms of pings, the server is assumed to speak
                // protocol 1.
                if (_estado.value.protocolo == null) {
                    _estado.value = _estado.value.copy(protocolo = 1)
                }
                // The entry is marked pending only after the clock pings, just before the request
                // goes out. Errors that arrive earlier are treated as ordinary notices, not as a
                // refused entry.
                if (criarAoConectar || codigoPendente != null) entradaPendente = true
                if (criarAoConectar) {
                    val token = tokenDaConta()
                    if (token == null) {
                        entradaPendente = false
                        criarAoConectar = false
                        _estado.value = _estado.value.copy(erro = "Entre na sua conta para criar uma sala.")
                    } else {
                        val pedido = JSONObject()
                            .put("t", "criar")
                            .put("clienteId", clienteId)
                            .put("nome", nome)
                            .put("token", token)
                        // Without a key or without pending content, the create request goes
                        // without "pacote". The position is sent either way.
                        lacrar(conteudoPendente?.let { paraJson(it) })
                            ?.let { pedido.put("pacote", it) }
                        pedido.put("posMs", posicaoPendente)
                        enviar(webSocket, pedido)
                    }
                } else codigoPendente?.let { cod ->
                    val pedido = JSONObject().put("t", "entrar")
                        .put("clienteId", clienteId)
                        .put("nome", nome)
                        .put("codigo", cod)
                    segredoDeReconexao?.let { pedido.put("reconectar", it) }
                    enviar(webSocket, pedido)
                }
                // This loop ends only when lacoDePing is cancelled, which every path that drops
                // the connection does.
                while (true) {
                    delay(30_000)
                    pingar(webSocket)
                }
            }
        }

        override fun onMessage(webSocket: WebSocket, text: String) {
            if (velho) return
            val j = try {
                JSONObject(text)
            } catch (_: Exception) {
                return
            }
            when (j.optString("t")) {

                "pong" -> {
                    val t0 = j.optLong("c")
                    val t3 = System.currentTimeMillis()
                    // This is the NTP-style estimate. The server stamped "s" somewhere between t0
                    // and t3, and the midpoint is the best guess for when. With t0 = 1 000, t3 = 1
                    // 100 and s = 5 070, the midpoint is 1 050 and the offset is 4 020 ms.
                    val idaVolta = t3 - t0
                    // Only the shortest round trip updates the offset, because it leaves the least
                    // room for uneven up and down delays. A slow pong never replaces a better
                    // measure.
                    if (idaVolta < melhorIdaVolta) {
                        melhorIdaVolta = idaVolta
                        val meio = (t0 + t3) / 2
                        deslocamentoMs = j.optLong("s") - meio
                    }
                }

                "ola" -> {
                    val recursos = j.optJSONArray("recursos")
                    _estado.value = _estado.value.copy(
                        protocolo = j.optInt("protocolo", 1),
                        recursos = (0 until (recursos?.length() ?: 0))
                            .mapNotNull { recursos?.optString(it)?.takeIf { s -> s.isNotBlank() } }
                            .toSet(),
                    )
                }

                "erro" -> {
                    val recado = j.optString("msg")
                    val codigo = j.optString("codigoErro")
                    if (codigo.startsWith("sem-direito")) {
                        _recusasDoPlano.tryEmit(codigo)
                    }
                    // With no entry pending, an error is only a notice. It changes no room state
                    // and never closes the connection.
                    if (!entradaPendente) {
                        _avisos.tryEmit(traduzirErro(recado, naEntrada = false))
                        return
                    }
                    entradaPendente = false

                    // Having a code already means this was a rejoin that the server refused. The
                    // room is dropped entirely, and the connection is closed so it cannot
                    // reconnect.
                    if (_estado.value.codigo != null) {
                        segredoDeReconexao = null
                        codigoPendente = null
                        lacoDePing?.cancel()
                        lacoDePing = null
                        // A volta à sala foi recusada: esta conexão não reconecta, e um
                        // aviso de queda dela que chegar depois é ignorado.
                        geracao++
                        ws?.close(1000, null)
                        ws = null
                        esquecerConversa()
                        // Replacing the whole state also clears the code, so later failures of
                        // other connections find no target to rejoin.
                        _estado.value = EstadoSala(aviso = recado)
                        return
                    }

                    // A first create or join failed. The pending goal is cleared so that a later
                    // failure of this connection does not count it as a target.
                    codigoPendente = null
                    criarAoConectar = false
                    _estado.value = _estado.value.copy(
                        erro = traduzirErro(recado, naEntrada = true),
                    )
                }

                "entrou" -> {
                    entradaPendente = false
                    // The version goes up with every full snapshot, so observers can tell two
                    // equal states apart.
                    versao += 1
                    j.optString("reconectar").ifBlank { null }?.let { segredoDeReconexao = it }
                    val eu = j.optString("eu").ifEmpty { null }
                    val membros = lerMembros(j)
                    _estado.value = _estado.value.copy(
                        codigo = j.optString("codigo"),
                        pessoas = membros.size.coerceAtLeast(1),
                        conteudo = lerConteudo(j),
                        tocando = j.optBoolean("tocando"),
                        esperando = j.optBoolean("esperando"),
                        posMs = j.optLong("posMs"),
                        emServidor = j.optLong("emServidor"),
                        erro = null,
                        versao = versao,
                        dono = j.optBoolean("dono"),
                        donoAusente = false,
                        nomes = membros.map { it.nome },
                        membros = membros,
                        eu = eu,
                        mudo = membros.firstOrNull { it.id == eu }?.mudo == true,
                        esperandoPor = lerNomes(j, "esperandoPor"),
                        fila = lerFila(j),
                        semChave = chave == null,
                        aviso = null,
                    )
                }

                "presenca" -> {
                    val antes = _estado.value.nomes
                    val lista = lerMembros(j)
                    val depois = lista.map { it.nome }
                    _estado.value = _estado.value.copy(
                        pessoas = lista.size,
                        nomes = depois,
                        membros = lista,
                    )
                    // Anota na conversa só quando há sala: antes de existir código
                    // não tem para onde levar esse recado.
                    if (_estado.value.codigo != null) {
                        (depois - antes.toSet()).filter { it != nome }
                            .forEach { anotarDaSala("$it entrou na sala") }
                        (antes - depois.toSet()).filter { it != nome }
                            .forEach { anotarDaSala("$it saiu da sala") }
                    }
                }

                "estado" -> {
                    versao += 1
                    // Se o estado não trouxe a lista, preservo a que eu já tinha.
                    val membros = lerMembros(j).ifEmpty { _estado.value.membros }
                    val conteudo = lerConteudo(j)
                    // Outra obra, outro ajuste: o do filme anterior não vale mais.
                    val obra = conteudo?.obra
                    // Content that cannot be opened gives a null obra, which also counts as a
                    // change. Resetting duracaoAvisada lets the new work's duration be announced
                    // even if it lies within a second of the old one.
                    if (obra != obraDoAjuste) {
                        obraDoAjuste = obra
                        _ajusteMs.value = 0L
                        duracaoAvisada = 0L
                    }
                    _estado.value = _estado.value.copy(
                        conteudo = conteudo,
                        duracaoDoDono = LacreDaSala.abrirJson(chave, j.optString("meta"))?.optLong("duracaoMs") ?: 0L,
                        tocando = j.optBoolean("tocando"),
                        esperando = j.optBoolean("esperando"),
                        posMs = j.optLong("posMs"),
                        emServidor = j.optLong("emServidor"),
                        versao = versao,
                        pessoas = membros.size.coerceAtLeast(1),
                        nomes = membros.map { it.nome },
                        membros = membros,
                        mudo = membros.firstOrNull { it.id == _estado.value.eu }?.mudo == true,
                        esperandoPor = lerNomes(j, "esperandoPor"),
                        fila = lerFila(j),
                    )
                }

                "dono-ausente" -> {
                    _estado.value = _estado.value.copy(donoAusente = true)
                }

                "dono-voltou" -> {
                    _estado.value = _estado.value.copy(donoAusente = false)
                }

                "voz-token" -> {
                    val url = j.optString("url")
                    val token = j.optString("token")
                    if (url.isNotEmpty() && token.isNotEmpty()) {
                        _tokensDeVoz.tryEmit(
                            TokenDeVoz(url, token, publicar = j.optBoolean("publicar")),
                        )
                    }
                }

                "voz" -> {
                    _vozDoOutro.value = VozDoOutro(
                        quem = j.optString("quem").ifEmpty { null },
                        ligado = j.optBoolean("ligado"),
                        semMicrofone = j.optBoolean("semMicrofone"),
                        ouvinte = j.optBoolean("ouvinte"),
                    )
                }

                "chat" -> {
                    val quem = j.optString("quem")
                    val pacote = LacreDaSala.abrirJson(chave, j.optString("pacote")) ?: return
                    val txt = pacote.optString("txt")
                    // An empty sender never matches, so a message with no "de" is never marked as
                    // this device's own.
                    val eu = j.optString("de").let { it.isNotEmpty() && it == _estado.value.eu }
                    _conversa.value = (_conversa.value + MensagemDoChat(
                        id = j.optString("id"), quem = quem, texto = txt,
                        emServidor = j.optLong("em"), minha = eu,
                    )).takeLast(120)
                }

                "reacao" -> {
                    val quem = j.optString("quem").ifEmpty { "Alguém" }
                    val r = j.optString("reacao")
                    val em = j.optLong("em")
                    val posMs = j.optLong("posMs")
                    val eu = j.optString("de").let { it.isNotEmpty() && it == _estado.value.eu }
                    // An echo of this device's own reaction is skipped only while a local count
                    // for that type remains. Echoes from others, and extra echoes beyond the
                    // count, are always drawn.
                    if (!eu || !consumirReacaoLocal(r)) _reacao.value = ReacaoDaSala(j.optString("id"), quem, r, posMs, em)
                    // Toda reação também vira uma linha na conversa, com a posição
                    // do filme em que ela caiu.
                    _conversa.value = (_conversa.value + MensagemDoChat(
                        id = j.optString("id"), quem = quem, texto = "",
                        emServidor = em, minha = eu, reacao = r, reacaoEmMs = posMs,
                    )).takeLast(120)
                }

                "dono" -> {
                    val id = j.optString("id")
                    val eu = id == _estado.value.eu
                    // The rejoin secret is replaced only when this device becomes owner. The
                    // server sends a new one with the promotion.
                    if (eu) j.optString("reconectar").ifBlank { null }?.let { segredoDeReconexao = it }
                    val membro = _estado.value.membros.firstOrNull { it.id == id }
                    _estado.value = _estado.value.copy(dono = eu, donoAusente = false)
                    anotarDaSala(if (eu) "Agora você comanda a sala" else "${membro?.nome ?: "Outra pessoa"} agora comanda a sala")
                }

                "silenciado" -> {
                    val mudo = j.optBoolean("mudo")
                    _estado.value = _estado.value.copy(mudo = mudo)
                    _avisos.tryEmit(
                        if (mudo) "Quem criou a sala silenciou você."
                        else "Você pode falar de novo.",
                    )
                }

                "sala-fechada" -> {
                    lacoDePing?.cancel()
                    lacoDePing = null
                    // A sala acabou: esta conexão não reconecta, e um aviso de queda
                    // dela que chegar depois é ignorado.
                    geracao++
                    ws?.close(1000, null)
                    ws = null
                    entradaPendente = false
                    segredoDeReconexao = null
                    chave = null
                    esquecerConversa()
                    _estado.value = EstadoSala(aviso = j.optString("msg").ifEmpty { "A sala foi encerrada." })
                }

                "expulso" -> {
                    lacoDePing?.cancel()
                    lacoDePing = null
                    // Fora da sala: esta conexão não reconecta, e um aviso de queda
                    // dela que chegar depois é ignorado.
                    geracao++
                    ws?.close(1000, null)
                    ws = null
                    entradaPendente = false
                    segredoDeReconexao = null
                    chave = null
                    esquecerConversa()
                    _estado.value = EstadoSala(aviso = j.optString("msg").ifEmpty { "Você foi removido da sala." })
                }
            }
        }

        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
            if (velho) return
            lacoDePing?.cancel()
            lacoDePing = null
            entradaPendente = false
            // The failure count grows across attempts and goes back to zero only on a successful
            // open or a new explicit action.
            falhasSeguidas++
            val falhas = falhasSeguidas
            // Com sala aberta, tenta sempre de novo; sem ela, desiste depois de
            // cinco falhas seguidas.
            val caiu = temObjetivo && (
                _estado.value.codigo != null || falhas < 5
                )
            _estado.value = _estado.value.copy(
                conectado = false,
                erro = explicarFalhaDeConexao(t, response),
                reconectando = caiu,
            )
            if (!caiu) return
            // The generation is captured before the delay. If sair, a refused rejoin or another
            // conectar bumps it meanwhile, the pending retry gives up instead of reopening.
            val minha = geracao
            escopo.launch {
                // Backoff doubles from 3 s and the shift stops at 3, so the delay never overflows.
                // Failures 1, 2 and 3 wait 3 000, 6 000 and 12 000 ms; from the fourth on, 24 000
                // is capped to 20 000.
                delay((3_000L shl (falhas - 1).coerceAtMost(3)).coerceAtMost(20_000L))
                synchronized(this@SyncClient) {
                    if (minha != geracao) return@launch
                    _estado.value.codigo?.let { codigo ->
                        criarAoConectar = false
                        codigoPendente = codigo
                    }
                    conectar()
                }
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
            if (velho) return
            lacoDePing?.cancel()
            lacoDePing = null
            // A clean close only marks the client as disconnected. Reconnecting happens only in
            // onFailure.
            _estado.value = _estado.value.copy(conectado = false)
        }
    }
}
