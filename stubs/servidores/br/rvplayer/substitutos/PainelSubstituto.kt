// Substituto do painel IPTV da pessoa (API Xtream-Codes, lista M3U e guia XMLTV), que não pode ser
// tido aqui. Calcula tudo de stubs/dados/painel.json: `player_api.php` (user_info e as ações get_*
// que o Xtream.kt chama), `get.php` (lista M3U), `xmltv.php` (guia), a lista de demonstração em
// /demo/, e arquivos pequenos de mídia nos endereços que o app monta (live, movie, series,
// timeshift). A grade dos canais é montada em volta de agora, para "no ar", "a seguir" e o arquivo
// servirem em qualquer data.
package br.rvplayer.substitutos

import io.ktor.http.ContentType
import io.ktor.http.HttpStatusCode
import io.ktor.server.cio.CIO
import io.ktor.server.engine.EmbeddedServer
import io.ktor.server.engine.embeddedServer
import io.ktor.server.request.host
import io.ktor.server.request.port
import io.ktor.server.response.respond
import io.ktor.server.response.respondBytes
import io.ktor.server.response.respondText
import io.ktor.server.routing.RoutingCall
import io.ktor.server.routing.get
import io.ktor.server.routing.head
import io.ktor.server.routing.routing
import java.io.File
import java.net.Socket
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonArray
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonArray
import kotlinx.serialization.json.putJsonObject

object PainelSubstituto {
    private const val DIA_MS = 86_400_000L
    private var servidor: EmbeddedServer<*, *>? = null
    private val dados: JsonObject by lazy {
        Json.parseToJsonElement(File("stubs/dados/painel.json").readText()).jsonObject
    }

    @Synchronized
    fun iniciar(porta: Int) {
        // Já de pé, por esta cópia ou pela de outro carregador de classes (outro sandbox do Robolectric).
        if (servidor != null || runCatching { Socket("127.0.0.1", porta).close() }.isSuccess) return
        servidor = embeddedServer(CIO, port = porta, host = "127.0.0.1") {
            routing {
                get("/player_api.php") { call.api() }
                get("/get.php") { call.comConta { c -> respondText(lista(c, base()), ContentType.parse("audio/x-mpegurl")) } }
                get("/xmltv.php") { call.comConta { respondText(guia(), ContentType.Application.Xml) } }
                get("/demo/lista.m3u") { call.respondText(lista(demo(), call.base()), ContentType.parse("audio/x-mpegurl")) }
                head("/demo/lista.m3u") { call.respond(HttpStatusCode.OK) }
                get("/demo/guia.xml") { call.respondText(guia(), ContentType.Application.Xml) }
                get("/{tipo}/{u}/{p}/{arquivo}") { call.midia(call.parameters["tipo"]) }
                get("/timeshift/{u}/{p}/{min}/{inicio}/{arquivo}") { call.midia("timeshift") }
            }
        }.start(wait = false)
    }

    // ── Dados ────────────────────────────────────────────────────────────────

    private fun itens(nome: String) = dados[nome]!!.jsonArray.map { it.jsonObject }
    private fun categorias(tipo: String) = dados["categorias"]!!.jsonObject[tipo]!!.jsonArray.map { it.jsonObject }
    private fun JsonObject.s(chave: String) = this[chave]?.jsonPrimitive?.content.orEmpty()
    private fun JsonObject.n(chave: String) = this[chave]?.jsonPrimitive?.content?.toLongOrNull() ?: 0L
    private fun demo() = itens("contas").first { it.s("demonstracao") == "true" }
    private fun b64(s: String) = Base64.getEncoder().encodeToString(s.toByteArray())
    private fun RoutingCall.base() = "http://${request.host()}:${request.port()}"

    /** A conta do usuário e da senha, se ela existe, a senha confere e não venceu. */
    private fun contaValida(u: String?, p: String?): JsonObject? =
        itens("contas").firstOrNull { it.s("usuario") == u && it.s("senha") == p }
            ?.takeIf { validade(it) > System.currentTimeMillis() }

    /**
     * The expiry is recomputed from the current time on every call, so it moves forward with each
     * request. An account with positive validade_dias never expires. A real panel's exp_date is a
     * fixed stored moment.
     */
    private fun validade(conta: JsonObject) = System.currentTimeMillis() + conta.n("validade_dias") * DIA_MS

    private suspend fun RoutingCall.comConta(responder: suspend RoutingCall.(JsonObject) -> Unit) {
        val c = contaValida(parameters["username"], parameters["password"])
        if (c == null) respond(HttpStatusCode.Unauthorized) else responder(c)
    }

    private fun episodios(serie: JsonObject) = serie["temporadas"]!!.jsonArray.flatMapIndexed { t, eps ->
        eps.jsonArray.mapIndexed { i, titulo ->
            Episodio(serie.s("id") + (t + 1) + (i + 1).toString().padStart(2, '0'), t + 1, i + 1, titulo.jsonPrimitive.content)
        }
    }

    private class Episodio(val id: String, val temporada: Int, val numero: Int, val titulo: String)

    private class Programa(val titulo: String, val inicio: Long, val fim: Long, val arquivo: Boolean)

    /** A grade do canal: programas seguidos desde os dias de arquivo (ou um dia) antes de agora até uma semana depois. */
    private fun grade(canal: JsonObject, agora: Long = System.currentTimeMillis()): List<Programa> {
        val duracao = canal.n("duracao_min") * 60_000L
        val dias = canal.n("arquivo_dias")
        val titulos = canal["programas"]!!.jsonArray.map { it.jsonPrimitive.content }
        val primeiro = agora / duracao - maxOf(dias, 1) * DIA_MS / duracao
        return (primeiro until (agora + 7 * DIA_MS) / duracao).map { i ->
            val inicio = i * duracao
            Programa(titulos[(i % titulos.size).toInt()], inicio, inicio + duracao,
                dias > 0 && inicio + duracao <= agora && inicio >= agora - dias * DIA_MS)
        }
    }

    // ── player_api.php ───────────────────────────────────────────────────────

    private suspend fun RoutingCall.api() {
        val conta = itens("contas").firstOrNull { it.s("usuario") == parameters["username"] && it.s("senha") == parameters["password"] }
        val agora = System.currentTimeMillis()
        val resposta: JsonElement = when {
            conta == null -> buildJsonObject { putJsonObject("user_info") { put("auth", 0) } }
            parameters["action"] == null || validade(conta) <= agora -> infoDaConta(conta, agora)
            else -> acao(parameters["action"]!!, parameters["category_id"])
        }
        respondText(resposta.toString(), ContentType.Application.Json)
    }

    private fun infoDaConta(conta: JsonObject, agora: Long) = buildJsonObject {
        putJsonObject("user_info") {
            put("username", conta.s("usuario"))
            put("auth", 1)
            put("status", if (validade(conta) > agora) "Active" else "Expired")
            put("exp_date", (validade(conta) / 1000).toString())
            put("max_connections", conta.s("max_connections"))
            put("active_cons", conta.s("active_cons"))
        }
        putJsonObject("server_info") { put("timestamp_now", agora / 1000) }
    }

    private fun RoutingCall.acao(acao: String, categoria: String?): JsonElement {
        fun daCategoria(itens: List<JsonObject>) = itens.filter { categoria == null || it.s("categoria") == categoria }
        // The added date is also counted back from the current time, so it shifts on every
        // request, whereas a real panel reports a stored date.
        fun adicionado(o: JsonObject) = ((System.currentTimeMillis() - o.n("adicionado_dias") * DIA_MS) / 1000).toString()
        val id = parameters["vod_id"] ?: parameters["series_id"] ?: parameters["stream_id"]
        return when (acao) {
            "get_vod_categories", "get_series_categories", "get_live_categories" -> buildJsonArray {
                val tipo = mapOf("get_vod_categories" to "filmes", "get_series_categories" to "series")[acao] ?: "aovivo"
                categorias(tipo).forEach { c ->
                    add(buildJsonObject { put("category_id", c.s("id")); put("category_name", c.s("nome")); put("parent_id", 0) })
                }
            }
            "get_vod_streams" -> buildJsonArray {
                daCategoria(itens("filmes")).forEachIndexed { i, f ->
                    add(buildJsonObject {
                        put("num", i + 1); put("name", f.s("nome")); put("stream_type", "movie")
                        put("stream_id", f.s("id").toInt()); put("stream_icon", ""); put("rating", f.s("nota"))
                        put("added", adicionado(f)); put("category_id", f.s("categoria"))
                        put("container_extension", f.s("ext"))
                    })
                }
            }
            "get_series" -> buildJsonArray {
                daCategoria(itens("series")).forEachIndexed { i, s ->
                    add(buildJsonObject {
                        put("num", i + 1); put("name", s.s("nome")); put("series_id", s.s("id").toInt())
                        put("cover", ""); put("plot", s.s("sinopse")); put("category_id", s.s("categoria"))
                        put("last_modified", adicionado(s)); put("rating", s.s("nota"))
                    })
                }
            }
            "get_live_streams" -> buildJsonArray {
                daCategoria(itens("canais")).forEachIndexed { i, c ->
                    add(buildJsonObject {
                        put("num", i + 1); put("name", c.s("nome")); put("stream_type", "live")
                        put("stream_id", c.s("id").toInt()); put("stream_icon", ""); put("epg_channel_id", c.s("epg"))
                        put("category_id", c.s("categoria"))
                        put("tv_archive", if (c.n("arquivo_dias") > 0) 1 else 0); put("tv_archive_duration", c.s("arquivo_dias"))
                    })
                }
            }
            "get_vod_info" -> itens("filmes").firstOrNull { it.s("id") == id }?.let { f ->
                buildJsonObject {
                    putJsonObject("info") {
                        put("plot", f.s("sinopse")); put("releasedate", f.s("ano") + "-01-01")
                        put("duration_secs", f.n("duracao_s")); put("genre", f.s("genero")); put("rating", f.s("nota"))
                    }
                    putJsonObject("movie_data") {
                        put("stream_id", f.s("id").toInt()); put("name", f.s("nome")); put("container_extension", f.s("ext"))
                    }
                }
            } ?: JsonArray(emptyList())
            "get_series_info" -> itens("series").firstOrNull { it.s("id") == id }?.let { s ->
                buildJsonObject {
                    putJsonObject("info") {
                        put("name", s.s("nome")); put("plot", s.s("sinopse")); put("releaseDate", s.s("ano") + "-01-01")
                        put("genre", s.s("genero")); put("rating", s.s("nota")); put("category_id", s.s("categoria"))
                    }
                    putJsonObject("episodes") {
                        episodios(s).groupBy { it.temporada }.forEach { (t, eps) ->
                            putJsonArray(t.toString()) {
                                eps.forEach { e ->
                                    add(buildJsonObject {
                                        put("id", e.id); put("episode_num", e.numero); put("season", t)
                                        put("title", "${s.s("nome")} - S%02dE%02d - ${e.titulo}".format(t, e.numero))
                                        put("container_extension", "mp4")
                                        putJsonObject("info") { put("duration_secs", 2700) }
                                    })
                                }
                            }
                        }
                    }
                }
            } ?: JsonArray(emptyList())
            "get_short_epg", "get_simple_data_table" -> buildJsonObject {
                val canal = itens("canais").firstOrNull { it.s("id") == id }
                val agora = System.currentTimeMillis()
                val todos = canal?.let { grade(it, agora) }.orEmpty()
                val programas = if (acao == "get_simple_data_table") todos
                else todos.filter { it.fim > agora }.take(parameters["limit"]?.toIntOrNull() ?: 4)
                val hora = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                putJsonArray("epg_listings") {
                    programas.forEach { p ->
                        add(buildJsonObject {
                            put("id", p.inicio / 1000); put("epg_id", canal!!.s("epg")); put("channel_id", canal.s("epg"))
                            put("title", b64(p.titulo)); put("lang", "pt"); put("description", b64(""))
                            put("start", hora.format(Date(p.inicio))); put("end", hora.format(Date(p.fim)))
                            put("start_timestamp", (p.inicio / 1000).toString()); put("stop_timestamp", (p.fim / 1000).toString())
                            put("now_playing", if (p.inicio <= agora && agora < p.fim) 1 else 0)
                            put("has_archive", if (p.arquivo) 1 else 0)
                        })
                    }
                }
            }
            else -> JsonArray(emptyList())
        }
    }

    // ── M3U e XMLTV ──────────────────────────────────────────────────────────

    private fun lista(conta: JsonObject, base: String): String = buildString {
        val u = conta.s("usuario")
        val p = conta.s("senha")
        fun grupo(tipo: String, id: String) = categorias(tipo).firstOrNull { it.s("id") == id }?.s("nome").orEmpty()
        fun entrada(tvgId: String, nome: String, grupo: String, url: String) {
            append("#EXTINF:-1 tvg-id=\"$tvgId\" tvg-name=\"$nome\" tvg-logo=\"\" group-title=\"$grupo\",$nome\n$url\n")
        }
        append("#EXTM3U\n")
        itens("canais").forEach { entrada(it.s("epg"), it.s("nome"), grupo("aovivo", it.s("categoria")), "$base/live/$u/$p/${it.s("id")}.m3u8") }
        itens("filmes").forEach { entrada("", it.s("nome"), grupo("filmes", it.s("categoria")), "$base/movie/$u/$p/${it.s("id")}.${it.s("ext")}") }
        itens("series").forEach { s ->
            episodios(s).forEach { e ->
                val nome = "${s.s("nome")} S%02d E%02d".format(e.temporada, e.numero)
                entrada("", nome, grupo("series", s.s("categoria")), "$base/series/$u/$p/${e.id}.mp4")
            }
        }
    }

    private fun guia(): String = buildString {
        fun xml(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
        val hora = SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US)
        append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n")
        itens("canais").forEach { append("<channel id=\"${xml(it.s("epg"))}\"><display-name>${xml(it.s("nome"))}</display-name></channel>\n") }
        itens("canais").forEach { c ->
            grade(c).forEach { p ->
                append("<programme start=\"${hora.format(Date(p.inicio))}\" stop=\"${hora.format(Date(p.fim))}\" ")
                append("channel=\"${xml(c.s("epg"))}\"><title lang=\"pt\">${xml(p.titulo)}</title></programme>\n")
            }
        }
        append("</tv>\n")
    }

    // ── Mídia ────────────────────────────────────────────────────────────────

    /**
     * Um arquivo pequeno no endereço de reprodução, se a conta vale e o item existe: uma lista
     * HLS de um segmento para .m3u8, um pacote MPEG-TS vazio para .ts e o começo de um MP4 para
     * o resto. O arquivo (timeshift) só existe para programas passados dentro dos dias do canal.
     */
    private suspend fun RoutingCall.midia(tipo: String?) {
        val arquivo = parameters["arquivo"].orEmpty()
        val id = arquivo.substringBeforeLast('.')
        val ext = arquivo.substringAfterLast('.', "")
        // Media requests check only the account and the item. max_connections is reported but
        // never enforced here, while a real panel refuses streams beyond that limit.
        val existe = contaValida(parameters["u"], parameters["p"]) != null && when (tipo) {
            "live" -> itens("canais").any { it.s("id") == id }
            "movie" -> itens("filmes").any { it.s("id") == id && it.s("ext") == ext }
            "series" -> itens("series").any { s -> episodios(s).any { it.id == id } }
            "timeshift" -> itens("canais").any { c ->
                val inicio = runCatching { SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).parse(parameters["inicio"]!!)!!.time }.getOrNull()
                c.s("id") == id && inicio != null && inicio < System.currentTimeMillis() &&
                    inicio >= System.currentTimeMillis() - c.n("arquivo_dias") * DIA_MS
            }
            else -> false
        }
        when {
            !existe -> respond(HttpStatusCode.NotFound)
            // This is a fixed playlist with one one-second segment. A real live playlist keeps
            // adding segments while the broadcast runs.
            ext == "m3u8" -> respondText("#EXTM3U\n#EXT-X-TARGETDURATION:1\n#EXTINF:1,\n$id.ts\n", ContentType.parse("application/vnd.apple.mpegurl"))
            ext == "ts" -> respondBytes(byteArrayOf(0x47, 0x1F, 0xFF.toByte(), 0x10) + ByteArray(184) { 0xFF.toByte() }, ContentType.parse("video/mp2t"))
            else -> respondBytes(byteArrayOf(0, 0, 0, 16) + "ftypisom".toByteArray() + byteArrayOf(0, 0, 2, 0), ContentType.parse("video/mp4"))
        }
    }
}
