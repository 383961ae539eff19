// Substituto do servidor de sincronia das salas (o WebSocket que SyncClient fala), com as salas na
// memória. Guarda cada sala de verdade: código de quatro letras, quem está (presença), quem comanda
// (dono, passar o posto, dono ausente e de volta), o que toca e em que posição no relógio do
// servidor (controle, batimento, espera de quem carrega), a fila (adicionar, votar, mover, tirar,
// limpar, tocar), a conversa e as reações, a voz (quem está nela e o ingresso), silenciar, expulsar
// e fechar. Os pacotes lacrados com a chave da sala (conteúdo, fila, duração, recados) passam como
// vieram: o substituto nunca tem a chave.
// Criar uma sala e falar na voz pedem o plano premium: o substituto pergunta o plano da conta ao
// backend (o substituto de Backend.kt, pela RPC meu_plano com o token que o app mandou), como um
// servidor de verdade faria; sem o direito, responde com o erro "sem-direito-sala"/"sem-direito-voz".
// O servidor de voz (LiveKit) é um substituto simples: o ingresso aponta para /voz deste servidor,
// que responde 503 (sem mídia), e a voz do app falha ao conectar.
package br.rvplayer.substitutos

import io.ktor.http.HttpStatusCode
import io.ktor.server.application.install
import io.ktor.server.cio.CIO
import io.ktor.server.engine.embeddedServer
import io.ktor.server.response.respond
import io.ktor.server.routing.get
import io.ktor.server.routing.routing
import io.ktor.server.websocket.DefaultWebSocketServerSession
import io.ktor.server.websocket.WebSockets
import io.ktor.server.websocket.webSocket
import io.ktor.websocket.Frame
import io.ktor.websocket.readText
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

object Sincronia {
    private class Membro(val id: String, var nome: String, var conexao: DefaultWebSocketServerSession?) {
        var dono = false
        var mudo = false
        var voz = false
        var ouvinte = false
        var semMicrofone = false
        var tem: Boolean? = null
        var carregando = false
        var segredo = UUID.randomUUID().toString()
    }

    private class ItemDaFila(val id: String, val pacote: String, val quem: String) {
        val votantes = mutableSetOf<String>()
    }

    private class Sala(val codigo: String) {
        val membros = mutableListOf<Membro>()
        val fila = mutableListOf<ItemDaFila>()
        var pacote: String? = null
        var meta: String? = null
        var tocando = false
        var posMs = 0L
        var emServidor = 0L
        fun dono() = membros.firstOrNull { it.dono }
    }

    private val salas = mutableMapOf<String, Sala>()
    private val trava = Mutex()
    private val http = OkHttpClient()
    private var porta = 0
    private var backend = ""
    private var chaveDoBackend = ""

    /** O Robolectric carrega as classes de novo a cada classe de teste: só uma cópia escuta. */
    private const val DE_PE = "br.rvplayer.substitutos.Sincronia"

    /** Sobe o substituto em 127.0.0.1:[porta]; [backend] e [chave] são os do substituto do backend. */
    fun iniciar(porta: Int, backend: String, chave: String) {
        synchronized(System.getProperties()) {
            if (System.getProperties()[DE_PE] != null) return
            this.porta = porta
            this.backend = backend.trimEnd('/')
            chaveDoBackend = chave
            embeddedServer(CIO, port = porta, host = "127.0.0.1") {
                install(WebSockets)
                routing {
                    webSocket("/") { atender() }
                    get("/voz/{resto...}") { call.respond(HttpStatusCode.ServiceUnavailable, "sem servidor de mídia") }
                }
            }.start(wait = false)
            System.getProperties()[DE_PE] = true
        }
    }

    private suspend fun DefaultWebSocketServerSession.atender() {
        enviar(this, JSONObject().put("t", "ola").put("protocolo", 2).put("recursos", JSONArray(RECURSOS)))
        var eu: Membro? = null
        var sala: Sala? = null
        try {
            for (frame in incoming) {
                val j = (frame as? Frame.Text)?.let { runCatching { JSONObject(it.readText()) }.getOrNull() } ?: continue
                when (j.optString("t")) {
                    "ping" -> enviar(this, JSONObject().put("t", "pong").put("c", j.optLong("c")).put("s", agora()))
                    "criar" -> {
                        val premium = premium(j.optString("token"))
                        trava.withLock {
                            if (!premium) return@withLock erro(this, "Criar uma sala é do plano premium.", "sem-direito-sala")
                            sala?.let { s -> eu?.let { sair(s, it) } }
                            val nova = Sala(novoCodigo()).also { salas[it.codigo] = it }
                            nova.pacote = j.optString("pacote").ifEmpty { null }
                            nova.posMs = j.optLong("posMs")
                            nova.emServidor = agora()
                            val membro = Membro(j.optString("clienteId"), j.optString("nome"), this).apply { dono = true }
                            nova.membros += membro
                            eu = membro
                            sala = nova
                            entrou(nova, membro)
                        }
                    }
                    "entrar" -> trava.withLock {
                        val alvo = salas[j.optString("codigo").trim().uppercase()]
                            ?: return@withLock erro(this, "Mensagem inválida: essa sala não existe.")
                        val id = j.optString("clienteId")
                        val antigo = alvo.membros.firstOrNull { it.id == id }
                        if (antigo != null && antigo.segredo != j.optString("reconectar")) {
                            return@withLock erro(this, "Este aparelho já está nessa sala.")
                        }
                        if (sala !== alvo) sala?.let { s -> eu?.let { sair(s, it) } }
                        val membro = antigo ?: Membro(id, j.optString("nome"), this).also { alvo.membros += it }
                        membro.conexao = this
                        eu = membro
                        sala = alvo
                        entrou(alvo, membro)
                        if (antigo?.dono == true) paraOutros(alvo, membro, JSONObject().put("t", "dono-voltou"))
                    }
                    "voz" -> {
                        val ligado = j.optBoolean("ligado")
                        val ouvinte = j.optBoolean("ouvinte")
                        val podeFalar = ligado && !ouvinte && premium(j.optString("token"))
                        trava.withLock {
                            val s = sala ?: return@withLock
                            val m = eu?.takeIf { it in s.membros } ?: return@withLock
                            m.voz = ligado
                            m.semMicrofone = j.optBoolean("semMicrofone")
                            m.ouvinte = ouvinte || (ligado && !podeFalar)
                            if (ligado && !ouvinte && !podeFalar) erro(this, "Falar na voz é do premium.", "sem-direito-voz")
                            // The token is a plain string, not the signed JWT a LiveKit server
                            // checks, so only this server's /voz route ever receives it.
                            if (ligado) enviar(this, JSONObject().put("t", "voz-token")
                                .put("url", "ws://127.0.0.1:$porta/voz/${s.codigo}")
                                .put("token", "voz-${s.codigo}-${m.id}-${UUID.randomUUID()}")
                                .put("publicar", podeFalar && !m.mudo))
                            paraOutros(s, m, JSONObject().put("t", "voz").put("quem", m.nome).put("ligado", ligado)
                                .put("semMicrofone", m.semMicrofone).put("ouvinte", m.ouvinte))
                            presenca(s)
                        }
                    }
                    else -> trava.withLock {
                        val s = sala ?: return@withLock
                        val m = eu?.takeIf { it in s.membros } ?: return@withLock
                        if (!tratarNaSala(this, s, m, j)) {
                            eu = null
                            sala = null
                        }
                    }
                }
            }
        } finally {
            // A conexão caiu sem "sair": a pessoa continua na sala, e pode voltar com o segredo.
            trava.withLock {
                val m = eu
                val s = sala
                if (m != null && s != null && m.conexao === this) {
                    m.conexao = null
                    if (m.dono) paraOutros(s, m, JSONObject().put("t", "dono-ausente"))
                }
            }
        }
    }

    /** Trata um pedido de quem já está na [sala]; devolve se [eu] continua nela. */
    private suspend fun tratarNaSala(ws: DefaultWebSocketServerSession, sala: Sala, eu: Membro, j: JSONObject): Boolean {
        val t = j.optString("t")
        if (t in SO_DO_DONO && !eu.dono) {
            if (t != "batimento") erro(ws, "Só quem comanda a sala pode fazer isso.")
            return true
        }
        val alvo = sala.membros.firstOrNull { it.id == j.optString("id") }
        when (t) {
            "carregar", "fila-tocar" -> {
                val pacote = if (t == "carregar") j.optString("pacote") else
                    sala.fila.firstOrNull { it.id == j.optString("id") }?.also { sala.fila.remove(it) }?.pacote
                if (pacote.isNullOrEmpty()) return true
                sala.pacote = pacote
                sala.meta = null
                sala.tocando = t == "fila-tocar"
                sala.posMs = j.optLong("posMs")
                sala.emServidor = agora()
                estado(sala)
            }
            "controle", "batimento" -> {
                if (t == "controle") sala.tocando = j.optBoolean("tocando")
                sala.posMs = j.optLong("posMs")
                sala.emServidor = agora()
                if (t == "controle") estado(sala)
            }
            "meta" -> { sala.meta = j.optString("pacote"); estado(sala) }
            "buffer" -> { eu.carregando = j.optBoolean("carregando"); estado(sala) }
            "tenho" -> { eu.tem = j.optBoolean("tem"); presenca(sala) }
            "fila-adicionar" -> {
                sala.fila += ItemDaFila(UUID.randomUUID().toString(), j.optString("pacote"), eu.nome)
                estado(sala)
            }
            "fila-votar" -> {
                val item = sala.fila.firstOrNull { it.id == j.optString("id") } ?: return true
                if (j.optBoolean("gostou")) item.votantes += eu.id else item.votantes -= eu.id
                estado(sala)
            }
            "fila-remover" -> { sala.fila.removeAll { it.id == j.optString("id") }; estado(sala) }
            "fila-mover" -> {
                val item = sala.fila.firstOrNull { it.id == j.optString("id") } ?: return true
                sala.fila.remove(item)
                sala.fila.add(j.optInt("para").coerceIn(0, sala.fila.size), item)
                estado(sala)
            }
            "fila-limpar" -> { sala.fila.clear(); estado(sala) }
            "chat" -> todos(sala, JSONObject().put("t", "chat").put("id", UUID.randomUUID().toString())
                .put("quem", eu.nome).put("de", eu.id).put("pacote", j.optString("pacote")).put("em", agora()))
            "reacao" -> todos(sala, JSONObject().put("t", "reacao").put("id", UUID.randomUUID().toString())
                .put("quem", eu.nome).put("de", eu.id).put("reacao", j.optString("reacao"))
                .put("posMs", j.optLong("posMs")).put("em", agora()))
            "silenciar" -> {
                val quem = alvo ?: return true
                quem.mudo = j.optBoolean("mudo")
                quem.conexao?.let { enviar(it, JSONObject().put("t", "silenciado").put("mudo", quem.mudo)) }
                presenca(sala)
            }
            "passar" -> {
                val novo = alvo?.takeIf { it !== eu } ?: return true
                passarPara(sala, novo)
                eu.dono = false
            }
            "expulsar" -> {
                val quem = alvo?.takeIf { it !== eu } ?: return true
                sala.membros.remove(quem)
                quem.conexao?.let { enviar(it, JSONObject().put("t", "expulso").put("msg", "Quem comanda a sala removeu você.")) }
                presenca(sala)
            }
            "fechar" -> {
                salas.remove(sala.codigo)
                todos(sala, JSONObject().put("t", "sala-fechada").put("msg", "Quem comanda a sala encerrou a sessão."))
                sala.membros.clear()
                return false
            }
            "sair" -> {
                sair(sala, eu)
                return false
            }
        }
        return true
    }

    private suspend fun sair(sala: Sala, membro: Membro) {
        sala.membros.remove(membro)
        if (sala.membros.isEmpty()) {
            salas.remove(sala.codigo)
            return
        }
        if (membro.dono) passarPara(sala, sala.membros.first())
        presenca(sala)
    }

    private suspend fun passarPara(sala: Sala, novo: Membro) {
        sala.membros.forEach { it.dono = it === novo }
        novo.segredo = UUID.randomUUID().toString()
        for (m in sala.membros) {
            val j = JSONObject().put("t", "dono").put("id", novo.id)
            if (m === novo) j.put("reconectar", novo.segredo)
            m.conexao?.let { enviar(it, j) }
        }
    }

    private suspend fun entrou(sala: Sala, membro: Membro) {
        val j = retrato(sala, JSONObject().put("t", "entrou").put("codigo", sala.codigo).put("eu", membro.id)
            .put("dono", membro.dono).put("reconectar", membro.segredo))
        membro.conexao?.let { enviar(it, j) }
        presenca(sala)
    }

    private suspend fun estado(sala: Sala) = todos(sala, retrato(sala, JSONObject().put("t", "estado")))

    private suspend fun presenca(sala: Sala) =
        todos(sala, JSONObject().put("t", "presenca").put("membros", membros(sala)))

    /** O que a sala é agora: o que toca, em que posição (no relógio do servidor), quem está e a fila. */
    private fun retrato(sala: Sala, j: JSONObject): JSONObject = j
        .put("pacote", sala.pacote ?: "").put("meta", sala.meta ?: "")
        .put("tocando", sala.tocando).put("posMs", sala.posMs).put("emServidor", sala.emServidor)
        .put("esperando", sala.membros.any { it.carregando })
        .put("esperandoPor", JSONArray(sala.membros.filter { it.carregando }.map { it.nome }))
        .put("membros", membros(sala))
        .put("fila", JSONArray(sala.fila.map {
            JSONObject().put("id", it.id).put("pacote", it.pacote).put("quem", it.quem)
                .put("votos", it.votantes.size).put("combinou", it.votantes.size >= 2)
        }))

    private fun membros(sala: Sala) = JSONArray(sala.membros.map { m ->
        JSONObject().put("id", m.id).put("nome", m.nome).put("dono", m.dono).put("mudo", m.mudo)
            .put("voz", m.voz).put("ouvinte", m.ouvinte).put("semMicrofone", m.semMicrofone)
            .also { o -> m.tem?.let { o.put("tem", it) } }
    })

    private suspend fun todos(sala: Sala, j: JSONObject) = sala.membros.forEach { m -> m.conexao?.let { enviar(it, j) } }

    private suspend fun paraOutros(sala: Sala, eu: Membro, j: JSONObject) =
        sala.membros.filter { it !== eu }.forEach { m -> m.conexao?.let { enviar(it, j) } }

    private suspend fun erro(ws: DefaultWebSocketServerSession, msg: String, codigo: String? = null) =
        enviar(ws, JSONObject().put("t", "erro").put("msg", msg).also { j -> codigo?.let { j.put("codigoErro", it) } })

    private suspend fun enviar(ws: DefaultWebSocketServerSession, j: JSONObject) {
        runCatching { ws.send(Frame.Text(j.toString())) }
    }

    /** O plano da conta do [token], perguntado ao backend: só o premium cria sala e fala na voz. */
    private suspend fun premium(token: String): Boolean = token.isNotEmpty() && withContext(Dispatchers.IO) {
        runCatching {
            val pedido = Request.Builder().url("$backend/rest/v1/rpc/meu_plano")
                .header("apikey", chaveDoBackend).header("Authorization", "Bearer $token")
                .post("{}".toRequestBody("application/json".toMediaType())).build()
            http.newCall(pedido).execute().use { r ->
                r.isSuccessful && JSONObject(r.body.string()).optString("nivel") == "premium"
            }
        }.getOrDefault(false)
    }

    private fun novoCodigo(): String {
        while (true) {
            val codigo = (1..4).map { ('A'..'Z').random() }.joinToString("")
            if (codigo !in salas) return codigo
        }
    }

    private fun agora() = System.currentTimeMillis()

    private val RECURSOS = listOf("reacao", "fila", "voz", "chat")
    private val SO_DO_DONO = setOf(
        "carregar", "controle", "batimento", "fila-tocar", "fila-remover", "fila-mover", "fila-limpar",
        "silenciar", "passar", "expulsar", "fechar",
    )
}
