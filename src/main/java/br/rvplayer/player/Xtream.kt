package br.rvplayer.player

import android.util.Base64
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import java.io.IOException
import java.net.URLEncoder
import java.text.Normalizer
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject

/** Tudo que fala com o painel. Chama `player_api.php` e lê a resposta. */
object Xtream {
    /** Cliente HTTP do painel, com limites de conexão e de leitura. */
    internal val http = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .build()

    /**
     * `extra` is appended as it is, so callers pass it already prefixed with "&" and encoded. The
     * action is left out when `acao` is null, which makes the panel return the account info.
     */
    internal fun pedido(conta: Conta, acao: String?, extra: String): Request {
        val url = "${conta.host}/player_api.php?username=${enc(conta.usuario)}&password=${enc(conta.senha)}" +
            (if (acao != null) "&action=$acao" else "") + extra

        return Request.Builder()
            .url(url)
            .header("User-Agent", "RVPlayer/1.0")
            .build()
    }

    internal suspend fun chamar(conta: Conta, acao: String?, extra: String = ""): String =
        withContext(Dispatchers.IO) {
            // Any non-2xx status becomes an IOException. A response with no body returns "", which
            // makes every `JSONObject(...)` caller throw.
            http.newCall(pedido(conta, acao, extra)).execute().use { resp ->
                if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
                resp.body?.string().orEmpty()
            }
        }

    private suspend fun <T> chamarLista(
        conta: Conta, acao: String, extra: String = "", montar: (Map<String, String>) -> T?,
    ): List<T> = withContext(Dispatchers.IO) {
        // The body is streamed straight into the reader instead of being loaded as one string, so
        // large catalogs are never held whole in memory.
        http.newCall(pedido(conta, acao, extra)).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            val corpo = resp.body ?: return@use emptyList<T>()
            JsonReader(corpo.charStream()).use { lerItens(it, montar) }
        }
    }

    /**
     * Lê os itens campo a campo; só textos, números e booleanos entram no
     * mapa, e objetos ou listas aninhados são pulados sem alocar o valor.
     */
    internal fun <T> lerItens(leitor: JsonReader, montar: (Map<String, String>) -> T?): List<T> {
        // Both lists share this reader, so lenient mode lets through the loose JSON some panels
        // send, such as unquoted names or single quotes.
        val out = ArrayList<T>()
        leitor.isLenient = true
        // One map is reused and cleared for each item, so `montar` must copy what it needs and
        // must not keep the map itself.
        val campos = HashMap<String, String>(32)
        fun item() {
            campos.clear()
            leitor.beginObject()
            while (leitor.hasNext()) {
                val chave = leitor.nextName()
                when (leitor.peek()) {
                    // Reading numbers as text makes 123 and "123" come out the same, so callers
                    // compare strings only.
                    JsonToken.STRING, JsonToken.NUMBER -> campos[chave] = leitor.nextString()
                    // Booleans become "1" or "0", so a check like `campo(o, "tv_archive") == "1"`
                    // also accepts `true`.
                    JsonToken.BOOLEAN -> campos[chave] = if (leitor.nextBoolean()) "1" else "0"
                    else -> leitor.skipValue()   // objetos e listas inteiros, sem alocar o valor
                }
            }
            leitor.endObject()
            // When `montar` returns null the item is dropped, which is how entries without an id
            // are discarded.
            montar(campos)?.let(out::add)
        }
        // A lista pode vir como array ou como objeto indexado (`{"0": {...}}`)
        // — os dois jeitos saem da mesma leitura.
        when (leitor.peek()) {
            JsonToken.BEGIN_ARRAY -> {
                leitor.beginArray()
                while (leitor.hasNext()) {
                    // Anything in the array that is not an object, such as null or a bare number,
                    // is skipped.
                    if (leitor.peek() == JsonToken.BEGIN_OBJECT) item() else leitor.skipValue()
                }
                leitor.endArray()
            }
            JsonToken.BEGIN_OBJECT -> {
                leitor.beginObject()
                while (leitor.hasNext()) {
                    // The index keys are thrown away, and items keep the order they have in the
                    // document.
                    leitor.nextName()
                    if (leitor.peek() == JsonToken.BEGIN_OBJECT) item() else leitor.skipValue()
                }
                leitor.endObject()
            }
            else -> leitor.skipValue()
        }
        return out
    }

    // Painéis variam: uns mandam "123", outros 123, e alguns preenchem com
    // a string "null", que aqui conta como ausente.
    private fun campo(map: Map<String, String>, chave: String): String? =
        map[chave]?.trim()?.takeIf { it.isNotEmpty() && it != "null" }

    /**
     * This is form encoding, so a space becomes "+" rather than "%20".
     */
    private fun enc(s: String) = URLEncoder.encode(s, "UTF-8")

    /** Valor do JSON como texto aparado; vazio ou "null" vira `null`. */
    internal fun str(json: JSONObject, chave: String): String? {
        // `isNull` is true both for a missing key and for a JSON null.
        if (json.isNull(chave)) return null
        val v = json.opt(chave)?.toString()?.trim()
        return if (v.isNullOrEmpty() || v == "null") null else v
    }

    // ── Conta ────────────────────────────────────────────────────────────────

    /**
     * A resposta sem ação traz o `user_info` da conta. Devolve o `exp_date`.
     */
    suspend fun autenticar(conta: Conta): String? {
        // An empty or non-object body throws here, and the exception reaches the caller.
        val raiz = JSONObject(chamar(conta, null))
        val user = raiz.optJSONObject("user_info")
            ?: throw Exception("Resposta inesperada do painel")
        if (str(user, "auth") != "1") throw Exception("Usuário ou senha incorretos")
        // A missing status is accepted. Any status other than "Active", ignoring case, throws with
        // the status text in the message.
        str(user, "status")?.let {
            if (!it.equals("Active", true)) throw Exception("Conta $it")
        }
        return str(user, "exp_date")
    }

    /**
     * Telas contratadas e em uso, lidas do `user_info`. Limite "0" ou
     * inválido vira `null`.
     */
    suspend fun telas(conta: Conta): TelasDoPainel {
        val raiz = JSONObject(chamar(conta, null))
        // Only a missing `user_info` gives the empty result. A body that cannot be parsed still
        // throws.
        val user = raiz.optJSONObject("user_info") ?: return TelasDoPainel(null, null)
        return TelasDoPainel(
            maximo = str(user, "max_connections")?.toIntOrNull()?.takeIf { it > 0 },
            abertas = str(user, "active_cons")?.toIntOrNull(),
        )
    }

    // ── Categorias ───────────────────────────────────────────────────────────

    suspend fun categoriasFilmes(conta: Conta) = categorias(conta, "get_vod_categories")
    suspend fun categoriasSeries(conta: Conta) = categorias(conta, "get_series_categories")
    suspend fun categoriasAoVivo(conta: Conta) = categorias(conta, "get_live_categories")

    /**
     * `distinctBy` keeps the first occurrence, so the panel's order decides which name survives.
     */
    private suspend fun categorias(conta: Conta, acao: String) =
        // Há painéis que repetem a categoria; fica só a primeira de cada id.
        chamarLista(conta, acao) { o ->
            val id = campo(o, "category_id") ?: return@chamarLista null
            Categoria(id, limparNomeDeCategoria(campo(o, "category_name") ?: "Sem nome"))
        }.distinctBy { it.id }

    /** Tira o prefixo genérico e repõe os acentos do nome da categoria. */
    fun limparNomeDeCategoria(bruto: String): String = acentuar(semPrefixo(bruto))

    /** Muitos painéis agrupam as categorias assim: `Filmes | 4K`, `TV | ESPN`. */
    private fun semPrefixo(bruto: String): String {
        // Any of "|", "›" or ">" splits the name, and empty pieces are dropped. For example,
        // "Filmes | 4K" gives ["Filmes", "4K"], while "| Filmes" has a single piece and returns
        // unchanged.
        val partes = bruto.split("|", "›", ">").map { it.trim() }.filter { it.isNotEmpty() }
        if (partes.size < 2) return bruto.trim()
        // The first piece is lowercased, stripped of accents and reduced to letters before the
        // lookup. "Ao Vivo" becomes "aovivo" and "Séries" becomes "series".
        val primeiro = Normalizer.normalize(partes.first().lowercase(), Normalizer.Form.NFD)
            .replace(Regex("\\p{Mn}+"), "")
            .replace(Regex("[^a-z]"), "")
        // Only the first piece is removed. "TV | Esportes | ESPN" becomes "Esportes · ESPN", and
        // "Drama > Clássicos" stays as "Drama · Clássicos".
        return if (primeiro in PREFIXOS_GENERICOS) partes.drop(1).joinToString(" · ")
        else partes.joinToString(" · ")
    }

    /**
     * Repõe o acento em palavras conhecidas: "Acao" vira "Ação",
     * "Comedia" vira "Comédia".
     */
    fun acentuar(nome: String): String {
        // Only runs of letters are looked up, so digits, spaces and punctuation pass through
        // unchanged.
        val resultado = nome.replace(Regex("[\\p{L}]+")) { m ->
            val palavra = m.value
            val total = palavra.lowercase()
            val correta = PALAVRAS_SEM_ACENTO[total] ?: return@replace palavra
            // Mantém o jeito de maiúsculas da palavra original.
            when {
                // An all-caps word stays all caps, so "ACAO" becomes "AÇÃO". A mixed form like
                // "aCAO" falls through to the lowercase "ação".
                palavra.length > 1 && palavra.all(Char::isUpperCase) -> correta.uppercase()
                palavra.first().isUpperCase() -> correta.replaceFirstChar { it.uppercase() }
                else -> correta
            }
        }
        return resultado
    }

    private val PREFIXOS_GENERICOS = setOf(
        "filmes", "filme", "movies", "movie", "vod",
        "series", "serie", "seriados", "novelas",
        "canais", "canal", "tv", "livetv", "live", "aovivo",
    )

    /**
     * The filter removes pairs whose two sides are equal, so entries such as "estreias" never
     * cause a replacement.
     */
    private val PALAVRAS_SEM_ACENTO = mapOf(
        "acao" to "ação", "animacao" to "animação", "animacoes" to "animações",
        "comedia" to "comédia", "comedias" to "comédias", "ficcao" to "ficção",
        "cientifica" to "científica", "lancamento" to "lançamento",
        "lancamentos" to "lançamentos", "classico" to "clássico", "classicos" to "clássicos",
        "classicas" to "clássicas", "documentario" to "documentário",
        "documentarios" to "documentários", "noticia" to "notícia", "noticias" to "notícias",
        "familia" to "família", "misterio" to "mistério", "misterios" to "mistérios",
        "serie" to "série", "series" to "séries", "ultimo" to "último", "ultimos" to "últimos",
        "ultima" to "última", "ultimas" to "últimas", "historia" to "história",
        "historias" to "histórias", "historico" to "histórico", "musica" to "música",
        "musicas" to "músicas", "romantico" to "romântico", "romanticos" to "românticos",
        "romantica" to "romântica", "romanticas" to "românticas", "religiao" to "religião",
        "epico" to "épico", "epicos" to "épicos", "crianca" to "criança", "criancas" to "crianças",
        "educacao" to "educação", "ciencia" to "ciência", "ciencias" to "ciências",
        "culinaria" to "culinária", "saude" to "saúde", "politica" to "política",
        "catolico" to "católico", "catolicos" to "católicos", "evangelico" to "evangélico",
        "evangelicos" to "evangélicos", "japones" to "japonês", "portugues" to "português",
        "ingles" to "inglês", "frances" to "francês", "alemao" to "alemão", "britanico" to "britânico",
        "biografico" to "biográfico", "biograficos" to "biográficos", "policia" to "polícia",
        "suspence" to "suspense", "colecao" to "coleção", "colecoes" to "coleções",
        "edicao" to "edição", "estreias" to "estreias", "variedade" to "variedade",
        "aventuras" to "aventuras", "classica" to "clássica", "tematico" to "temático",
        "tematicos" to "temáticos", "nacao" to "nação", "selecao" to "seleção",
        "programacao" to "programação", "transmissao" to "transmissão", "radio" to "rádio",
        "radios" to "rádios", "regiao" to "região", "regioes" to "regiões",
        "sao" to "são", "nordestino" to "nordestino", "infancia" to "infância",
        "adolescencia" to "adolescência", "fe" to "fé", "ate" to "até",
        "tecnologico" to "tecnológico", "medico" to "médico", "medicos" to "médicos",
        "juridico" to "jurídico", "comica" to "cômica", "comicas" to "cômicas",
        "comico" to "cômico", "dramatico" to "dramático", "espiritas" to "espíritas",
        "espirita" to "espírita", "biblico" to "bíblico", "biblicos" to "bíblicos",
        "tragedia" to "tragédia", "fantastico" to "fantástico", "orfaos" to "órfãos",
    ).filter { (feio, bonito) -> feio != bonito }

    // ── Catálogos ────────────────────────────────────────────────────────────

    /** Canais ao vivo, de uma categoria ou de todas. */
    suspend fun canais(conta: Conta, categoriaId: String? = null): List<Canal> {
        val extra = categoriaId?.let { "&category_id=$it" } ?: ""
        return chamarLista(conta, "get_live_streams", extra) { o ->
            val id = campo(o, "stream_id") ?: return@chamarLista null
            Canal(
                streamId = id,
                nome = campo(o, "name") ?: "Sem nome",
                logo = campo(o, "stream_icon"),
                categoriaId = campo(o, "category_id"),
                epgId = campo(o, "epg_channel_id"),
                // Arquivo anunciado sem duração válida conta como um dia.
                arquivoDias = if (campo(o, "tv_archive") == "1")
                    (campo(o, "tv_archive_duration")?.toIntOrNull() ?: 1).coerceAtLeast(1) else 0,
            )
        }
    }

    /** O programa que está no ar agora. */
    suspend fun noAr(conta: Conta, streamId: String): NoAr? = grade(conta, streamId, 1).firstOrNull()

    /** Próximos programas, em ordem. Qualquer falha devolve a lista vazia. */
    suspend fun grade(conta: Conta, streamId: String, quantos: Int = 5): List<NoAr> = try {
        // Timestamps arrive in seconds and are turned into milliseconds. Items without a start or
        // a title are skipped, and a missing stop gives `fim` = 0. Titles and descriptions come in
        // base64, as in the other EPG calls.
        val corpo = chamar(conta, "get_short_epg", "&stream_id=$streamId&limit=$quantos")
        // Parsing runs on Default after `chamar` has done the network part on IO.
        withContext(Dispatchers.Default) {
            val raiz = JSONObject(corpo)
            val lista = raiz.optJSONArray("epg_listings") ?: return@withContext emptyList()
            buildList {
                for (i in 0 until lista.length()) {
                    val item = lista.optJSONObject(i) ?: continue
                    val inicio = str(item, "start_timestamp")?.toLongOrNull()?.times(1000) ?: continue
                    val titulo = str(item, "title")?.let(::deBase64)?.ifBlank { null } ?: continue
                    add(NoAr(
                        titulo = titulo,
                        descricao = str(item, "description")?.let(::deBase64)?.ifBlank { null },
                        inicio = inicio,
                        fim = str(item, "stop_timestamp")?.toLongOrNull()?.times(1000) ?: 0L,
                        inicioNoPainel = str(item, "start"),
                        temArquivo = false,
                    ))
                }
            }
        }
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Programas já exibidos que o painel guardou em arquivo, dos últimos
     * `dias` dias. Qualquer falha devolve a lista vazia.
     */
    suspend fun passados(conta: Conta, streamId: String, dias: Int): List<NoAr> = try {
        val corpo = chamar(conta, "get_simple_data_table", "&stream_id=$streamId")
        withContext(Dispatchers.Default) {
            lerPassados(JSONObject(corpo).optJSONArray("epg_listings"), dias, System.currentTimeMillis())
        }
    } catch (e: Exception) {
        emptyList()
    }

    /**
     * Programas já exibidos e os que ainda vão passar, numa só chamada ao
     * painel. Qualquer falha devolve a lista vazia.
     */
    suspend fun semana(conta: Conta, streamId: String, dias: Int): List<NoAr> = try {
        val corpo = chamar(conta, "get_simple_data_table", "&stream_id=$streamId")
        withContext(Dispatchers.Default) {
            val lista = JSONObject(corpo).optJSONArray("epg_listings")
            val agora = System.currentTimeMillis()
            // Anything ending after now counts as upcoming, which includes the program on air. The
            // first item for each start time wins.
            val futuros = buildList {
                for (i in 0 until (lista?.length() ?: 0)) {
                    val item = lista?.optJSONObject(i) ?: continue
                    val inicio = (str(item, "start_timestamp")?.toLongOrNull() ?: continue) * 1000
                    val fim = (str(item, "stop_timestamp")?.toLongOrNull() ?: continue) * 1000
                    if (fim <= agora) continue                // já passou
                    val titulo = deBase64(str(item, "title") ?: continue).takeIf { it.isNotBlank() } ?: continue
                    add(NoAr(
                        titulo = titulo,
                        descricao = str(item, "description")?.let(::deBase64)?.takeIf { it.isNotBlank() },
                        inicio = inicio,
                        fim = fim,
                        inicioNoPainel = str(item, "start"),
                        temArquivo = false,
                    ))
                }
            }.distinctBy { it.inicio }.sortedBy { it.inicio }
            // The past part comes most recent first and the upcoming part comes after it in
            // ascending order, so the whole list is not sorted by one rule. An item with `fim` ==
            // `agora` belongs only to the past side.
            lerPassados(lista, dias, agora) + futuros
        }
    } catch (e: Exception) {
        emptyList()
    }

    /** Programas já exibidos, dos últimos `dias` dias, com direito a reassistir. */
    internal fun lerPassados(lista: JSONArray?, dias: Int, agora: Long): List<NoAr> {
        // The window is counted in milliseconds using Long math: 7 days is 604_800_000 ms. A
        // program that starts before the window is dropped even if it ends inside it.
        val tIni = agora - dias * 86_400_000L
        return buildList {
            for (i in 0 until (lista?.length() ?: 0)) {
                val item = lista?.optJSONObject(i) ?: continue
                val inicio = (str(item, "start_timestamp")?.toLongOrNull() ?: continue) * 1000
                val fim = (str(item, "stop_timestamp")?.toLongOrNull() ?: continue) * 1000
                if (fim > agora) continue                 // ainda não teve
                if (inicio < tIni) continue               // fora da janela pedida
                // Only items the panel marks with `has_archive` "1" can be replayed.
                if (str(item, "has_archive") != "1") continue
                val titulo = deBase64(str(item, "title") ?: continue).takeIf { it.isNotBlank() } ?: continue
                add(NoAr(
                    titulo = titulo,
                    descricao = str(item, "description")?.let(::deBase64)?.ifBlank { null },
                    inicio = inicio,
                    fim = fim,
                    inicioNoPainel = str(item, "start"),
                    temArquivo = true,
                ))
            }
        }.distinctBy { it.inicio }.sortedByDescending { it.inicio }   // mais recente no topo
    }

    /** Decodifica base64; se não for base64 válido, devolve o texto como veio. */
    internal fun deBase64(s: String): String {
        return try {
            // Invalid base64 throws, and the catch then returns the original text.
            String(Base64.decode(s, Base64.DEFAULT), Charsets.UTF_8)
        } catch (e: Exception) {
            s
        }
    }

    suspend fun filmes(conta: Conta, categoriaId: String? = null): List<Filme> {
        val extra = categoriaId?.let { "&category_id=$it" } ?: ""
        // Missing fields fall back to "mp4" for the extension and 0 for `added`. `tmdb` is
        // preferred over `tmdb_id`.
        return chamarLista(conta, "get_vod_streams", extra) { o ->
            val id = campo(o, "stream_id") ?: return@chamarLista null
            Filme(
                streamId = id,
                nome = campo(o, "name") ?: "Sem título",
                capa = campo(o, "stream_icon"),
                ext = campo(o, "container_extension") ?: "mp4",
                categoriaId = campo(o, "category_id"),
                adicionado = campo(o, "added")?.toLongOrNull() ?: 0L,
                tmdb = campo(o, "tmdb") ?: campo(o, "tmdb_id"),
            )
        }
    }

    suspend fun series(conta: Conta, categoriaId: String? = null): List<Serie> {
        val extra = categoriaId?.let { "&category_id=$it" } ?: ""
        return chamarLista(conta, "get_series", extra) { o ->
            val id = campo(o, "series_id") ?: return@chamarLista null
            Serie(
                serieId = id,
                nome = campo(o, "name") ?: "Sem título",
                capa = campo(o, "cover"),
                sinopse = campo(o, "plot"),
                categoriaId = campo(o, "category_id"),
                adicionado = campo(o, "last_modified")?.toLongOrNull() ?: 0L,
                tmdb = campo(o, "tmdb") ?: campo(o, "tmdb_id"),
            )
        }
    }

    // ── Detalhes ─────────────────────────────────────────────────────────────

    /**
     * A ficha do filme. `backdrop_path` pode vir como lista ou texto solto,
     * e a duração em segundos ou como "hh:mm:ss".
     */
    suspend fun infoFilme(conta: Conta, streamId: String): Detalhe {
        val raiz = JSONObject(chamar(conta, "get_vod_info", "&vod_id=$streamId"))
        val info = raiz.optJSONObject("info") ?: return Detalhe()
        // `movie_image` is preferred over `cover_big`. A rating of "0" or "0.0" is treated as
        // having no rating.
        return Detalhe(
            capaGrande = urlDeImagem(str(info, "movie_image")) ?: urlDeImagem(str(info, "cover_big")),
            fundo = fundoDe(info),
            sinopse = str(info, "plot") ?: str(info, "description"),
            ano = anoDe(str(info, "releasedate")),
            duracao = duracaoDe(str(info, "duration_secs"), str(info, "duration")),
            genero = str(info, "genre"),
            nota = str(info, "rating")?.takeIf { it != "0" && it != "0.0" },
            elenco = str(info, "cast"),
            qualidade = qualidadeDe(info),
            trailer = trailerDe(info),
            leitura = 2,
        )
    }

    /** Resolução e bitrate da ficha técnica, como "1080p · 4.5 Mbps". */
    private fun qualidadeDe(info: JSONObject): String? {
        val video = info.optJSONObject("video")
        // A missing, zero or negative height leaves out the resolution. 2160 gives "4K" and 1080
        // gives "1080p".
        val altura = video?.optInt("height", 0)?.takeIf { it > 0 }
        // De 2000 linhas pra cima conta como 4K.
        val res = altura?.let { if (it >= 2000) "4K" else "${it}p" }
        // O bitrate vem em kbps.
        val kbps = str(info, "bitrate")?.toDoubleOrNull()?.takeIf { it > 0 }
        // 4500 kbps becomes "4.5 Mbps". The format uses the default locale, so the decimal
        // separator may be a comma.
        val mbps = kbps?.let { "%.1f Mbps".format(it / 1000) }
        // With neither part present, the result is null. With only one part, no separator is
        // added.
        return listOfNotNull(res, mbps).joinToString(" · ").takeIf { it.isNotEmpty() }
    }

    /**
     * A ficha traz a série inteira de uma vez, com os episódios agrupados
     * por número de temporada num objeto JSON indexado por string.
     */
    suspend fun infoSerie(conta: Conta, serieId: String): Pair<Detalhe, List<Episodio>> =
        withContext(Dispatchers.Default) {
            // Parsing a full series can be heavy, so it runs on Default. `chamar` moves the
            // request itself to IO.
            lerSerie(chamar(conta, "get_series_info", "&series_id=$serieId"))
        }

    internal fun lerSerie(cru: String): Pair<Detalhe, List<Episodio>> {
        val raiz = JSONObject(cru)
        val info = raiz.optJSONObject("info")
        val detalhe = Detalhe(
            capaGrande = urlDeImagem(info?.let { str(it, "cover") }) ?: urlDeImagem(info?.let { str(it, "cover_big") }),
            fundo = fundoDe(info),
            sinopse = info?.let { str(it, "plot") } ?: info?.let { str(it, "description") },
            ano = anoDe(info?.let { str(it, "releaseDate") } ?: info?.let { str(it, "releasedate") }),
            genero = info?.let { str(it, "genre") },
            nota = info?.let { str(it, "rating") }?.takeIf { it != "0" && it != "0.0" },
            elenco = info?.let { str(it, "cast") },
            trailer = trailerDe(info),
            leitura = 2,
        )

        val porTemporada = raiz.optJSONObject("episodes") ?: return detalhe to emptyList()
        val episodios = ArrayList<Episodio>()
        for (chave in porTemporada.keys()) {
            val arr = porTemporada.optJSONArray(chave) ?: continue
            // A season key that is not a number is filed as season 0.
            val temporada = chave.toIntOrNull() ?: 0
            for (i in 0 until arr.length()) {
                val o = arr.optJSONObject(i) ?: continue
                // Episodes without an id are dropped. A missing number or title falls back to the
                // item's position in its season, starting at 1.
                val id = str(o, "id") ?: continue
                val inner = o.optJSONObject("info")
                episodios += Episodio(
                    id = id,
                    temporada = temporada,
                    numero = str(o, "episode_num")?.toIntOrNull() ?: (i + 1),
                    titulo = str(o, "title") ?: "Episódio ${i + 1}",
                    ext = str(o, "container_extension") ?: inner?.let { str(it, "container_extension") } ?: "mp4",
                    duracao = duracaoDe(inner?.let { str(it, "duration_secs") }, inner?.let { str(it, "duration") }),
                    capa = inner?.let { str(it, "movie_image") },
                )
            }
        }
        // The sort is stable, so episodes with the same season and number keep their read order.
        episodios.sortWith(compareBy({ it.temporada }, { it.numero }))
        return detalhe to episodios
    }

    // ── Helpers ──────────────────────────────────────────────────────────────

    /**
     * O primeiro caminho de fundo que vier utilizável; `backdrop_path` pode
     * ser lista ou texto.
     */
    internal fun fundoDe(info: JSONObject?): String? {
        val arr = info?.optJSONArray("backdrop_path")
        if (arr != null) {
            for (i in 0 until arr.length()) urlDeImagem(arr.optString(i))?.let { return it }
            // An empty array also ends here, and no text form is tried.
            return null    // sendo lista, nenhum item utilizável quer dizer sem fundo
        }
        // A missing key gives "" from `optString`, which `urlDeImagem` turns into null.
        return urlDeImagem(info?.optString("backdrop_path"))
    }

    /** O painel às vezes manda a URL inteira do YouTube e às vezes o ID puro. */
    internal fun trailerDe(info: JSONObject?): String? {
        if (info == null) return null
        // `youtube_trailer` is checked before `trailer`.
        for (chave in listOf("youtube_trailer", "trailer")) {
            idDoYoutube(str(info, chave))?.let { return it }
        }
        return null
    }

    /**
     * Aceita só URL http(s) ou caminho relativo de imagem do TMDB; o resto
     * vira `null`.
     */
    internal fun urlDeImagem(cru: String?): String? {
        // A URL starting with "//" is prefixed with "https:" and passes through these same checks
        // again.
        val url = cru?.trim().orEmpty()
        if (url.isEmpty() || url.equals("null", true)) return null

        // URL sem esquema.
        if (url.startsWith("//")) return urlDeImagem("https:$url")

        // Caminho relativo do TMDB: monta a URL completa.
        if (url.startsWith("/")) {
            if (Regex("\\.(jpe?g|png|webp)$", RegexOption.IGNORE_CASE).containsMatchIn(url)) {
                return "https://image.tmdb.org/t/p/w1280$url"
            }
            return null
        }
        // The scheme check ignores case.
        if (!url.startsWith("http://", true) && !url.startsWith("https://", true)) return null
        // URL terminada em barra não aponta pra um arquivo.
        if (url.endsWith("/")) return null
        return url
    }

    /** Já chega como "2005-09-02": o ano é o primeiro bloco. */
    private fun anoDe(data: String?) = data?.take(4)?.takeIf {
        // "2005-09-02" gives "2005". "05/09/2005" gives "05/0" and is rejected.
        it.length == 4 && it.all(Char::isDigit)
    }

    /** Em segundos ou, na falta deles, como texto "hh:mm:ss". */
    private fun duracaoDe(segundos: String?, texto: String?): String? {
        // Seconds may come as "5400.0" and take priority. A seconds value of "0" therefore hides
        // the text form. In the text form, "01:30:00" gives 5400. Only three parts are accepted,
        // so "90:00" gives null. Invalid hours or minutes also give null, while invalid seconds
        // count as 0.
        val s = segundos?.toDoubleOrNull()?.toInt() ?: run {
            // "hh:mm:ss"
            val p = texto?.split(":")?.takeIf { it.size == 3 } ?: return null
            (p[0].toIntOrNull() ?: return null) * 3600 + (p[1].toIntOrNull() ?: return null) * 60 +
                (p[2].toIntOrNull() ?: 0)
        }
        if (s <= 0) return null
        val h = s / 3600
        val m = (s % 3600) / 60
        // 5400 gives "1h 30", 2700 gives "45 min", and anything under 60 gives "0 min".
        return if (h > 0) "${h}h ${m.toString().padStart(2, '0')}" else "$m min"
    }

    // ── Mídia ────────────────────────────────────────────────────────────────

    /** Monta a URL de reprodução conforme o tipo do conteúdo. */
    fun urlDeVideo(conta: Conta, conteudo: Conteudo): String = when (conteudo.tipo) {
        "arquivo" -> urlDeArquivo(
            conta.host, enc(conta.usuario), enc(conta.senha),
            conteudo.streamId,
            conteudo.arquivoInicio.orEmpty(),
            conteudo.arquivoMinutos
        )
        "live" -> "${conta.host}/live/${enc(conta.usuario)}/${enc(conta.senha)}/${conteudo.streamId}.m3u8"
        else -> {
            // Any type other than "arquivo", "live" or "series" uses the movie path.
            val seg = if (conteudo.tipo == "series") "series" else "movie"
            "${conta.host}/$seg/${enc(conta.usuario)}/${enc(conta.senha)}/${conteudo.streamId}.${conteudo.ext}"
        }
    }
}
