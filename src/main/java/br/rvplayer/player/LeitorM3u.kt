package br.rvplayer.player

import java.net.URI
import java.security.MessageDigest

/**
 * Interpreta uma lista `.m3u` a partir das linhas (ou do texto inteiro) e monta o
 * catálogo: filmes, séries com seus episódios e canais.
 */
object LeitorM3u {

    // Padrões de episódio no nome; EPISODIO é tentado antes de EPISODIO_X.
    private val EPISODIO_X = Regex("""^(.*?)[\s._-]*(\d{1,2})x(\d{1,3})\b""", RegexOption.IGNORE_CASE)
    private val EPISODIO = Regex("""^(.*?)[\s._-]*S(\d{1,2})\s*E(\d{1,3})""", RegexOption.IGNORE_CASE)

    // Extensões tratadas como arquivo direto (filme ou episódio).
    private val EXTENSOES_DE_ARQUIVO = setOf(
        "mp4", "mkv", "avi", "mov", "m4v", "webm", "wmv", "flv"
    )

    /** A partir das linhas de um .m3u, monta o catálogo (incluindo os canais). Links
     *  relativos são resolvidos contra [base]. Linhas com links iguais viram UMA só
     *  (fica a primeira). */
    fun ler(linhas: Sequence<String>, base: String? = null): CatalogoM3u {
        val base = base?.let { runCatching { URI(it) }.getOrNull() }
        val filmes = mutableListOf<Filme>()
        val canais = mutableListOf<Canal>()
        val seriesPorId = linkedMapOf<String, Serie>()
        val episodiosPorSerie = linkedMapOf<String, MutableList<Episodio>>()
        // Categorias pelo group-title (nome -> id), na ordem em que aparecem.
        val categoriasFilme = linkedMapOf<String, String>()
        val categoriasEpisodio = linkedMapOf<String, String>()
        val categoriasCanal = linkedMapOf<String, String>()
        // Links de todas as entradas aceitas (resumo da URL -> URL como veio); serve
        // também para descartar as entradas repetidas.
        val linksDeFilmesEpisodios = hashMapOf<String, String>()
        // Nome de cada CANAL pelo próprio link dele (resumo da URL -> nome).
        val nomesDeCanais = hashMapOf<String, String>()

        var infoPendente: Pair<String, Map<String, String>>? = null

        for (cru in linhas) {
            val linha = cru.trim().removePrefix("\uFEFF")
            if (linha.isEmpty()) continue

            if (linha.startsWith("#EXTINF", ignoreCase = true)) {
                infoPendente = lerExtinf(linha)
                continue
            }
            if (linha.startsWith("#")) continue // #EXTM3U e outras diretivas: ignora

            val urlBruta = if (linha.contains("://") || base == null) linha
            else {
                val j = runCatching { base.resolve(linha).toString() }.getOrElse { linha }
                j
            }
            val dadosEntrada = infoPendente ?: nomeDoEndereco(urlBruta) to emptyMap<String, String>()
            infoPendente = null

            val entrada = Entrada(dadosEntrada.first, dadosEntrada.second, urlBruta)
            val (tipo, dados) = classificar(entrada)

            // Links iguais viram um só: fica a primeira entrada.
            val idEntrada = resumo(dados.url)
            if (linksDeFilmesEpisodios.containsKey(idEntrada)) continue
            linksDeFilmesEpisodios[idEntrada] = dados.url

            val categoria = dados.atributos["group-title"]?.trim().orEmpty()
            // Capa da entrada, resolvida contra a base quando o endereço é relativo.
            fun capa(): String? = dados.atributos["tvg-logo"]?.takeIf { it.isNotBlank() }?.let { logo ->
                if ("://" in logo || base == null) logo
                else runCatching { base.resolve(logo).toString() }.getOrDefault(logo)
            }

            when (tipo) {
                Tipo.CANAL -> {
                    val catId = if (categoria.isNotEmpty())
                        categoriasCanal.getOrPut(categoria) { "" + resumo(categoria) } else null
                    // id = resumo da URL (estável entre listas).
                    canais += Canal(
                        streamId = idEntrada,
                        nome = dados.nome,
                        logo = capa(),
                        categoriaId = catId,
                        epgId = dados.atributos["tvg-id"],
                    )
                    // Nome do canal pelo LINK dele: o dos atributos ou, sem eles, o da entrada.
                    nomesDeCanais[idEntrada] =
                        dados.atributos["tvg-id"]?.takeIf { it.isNotBlank() }
                            ?: dados.atributos["tvg-name"]?.takeIf { it.isNotBlank() }
                            ?: dados.nome
                }
                Tipo.FILME -> {
                    val catId = if (categoria.isNotEmpty())
                        categoriasFilme.getOrPut(categoria) { "" + resumo(categoria) } else null
                    // Sem extensão reconhecida, a extensão vai vazia.
                    filmes += Filme(
                        streamId = idEntrada,
                        nome = dados.nome,
                        capa = capa(),
                        ext = extensao(dados.url) ?: "",
                        categoriaId = catId,
                    )
                }
                Tipo.EPISODIO -> {
                    val info = episodioDoNome(dados.nome) ?: continue // não serve sem temporada: fica fora
                    val catId = if (categoria.isNotEmpty())
                        categoriasEpisodio.getOrPut(categoria) { "" + resumo(categoria) } else null
                    val serieId = "" + resumo(normalizarBusca(info.serie))
                    // A série fica com a capa da primeira entrada que a criou.
                    val capaEp = capa()
                    seriesPorId.getOrPut(serieId) {
                        Serie(serieId = serieId, nome = info.serie, capa = capaEp, categoriaId = catId)
                    }
                    episodiosPorSerie.getOrPut(serieId) { mutableListOf() } += Episodio(
                        id = idEntrada,
                        temporada = info.temporada,
                        numero = info.numero,
                        titulo = dados.nome,
                        ext = extensao(dados.url) ?: "",
                        capa = capaEp,
                    )
                }
            }
        }

        // Episódios de cada série em ordem de temporada e número.
        val episodiosOrdenados = episodiosPorSerie.mapValues { (_, eps) ->
            eps.sortedWith(compareBy({ it.temporada }, { it.numero }))
        }
        return CatalogoM3u(
            filmes = filmes,
            series = seriesPorId.values.toList(),
            episodios = episodiosOrdenados,
            canais = canais,
            categoriasFilmes = categoriasFilme.map { (nome, id) ->
                Categoria(id, Xtream.limparNomeDeCategoria(nome))
            },
            categoriasSeries = categoriasEpisodio.map { (nome, id) ->
                Categoria(id, Xtream.limparNomeDeCategoria(nome))
            },
            categoriasAoVivo = categoriasCanal.map { (nome, id) ->
                Categoria(id, Xtream.limparNomeDeCategoria(nome))
            },
            enderecos = linksDeFilmesEpisodios,
            guiaDoCanal = nomesDeCanais,
        )
    }

    /** Também aceita o texto inteiro. */
    fun ler(texto: String, base: String? = null): CatalogoM3u =
        ler(texto.lineSequence(), base)

    // ---------- classificação ----------

    private fun classificar(e: Entrada): Pair<Tipo, Entrada> {
        val urlLimpa = e.url.substringBefore('?').lowercase()
        val tipo = when {
            // padrão Xtream: a URL já diz o que é
            "/series/" in urlLimpa -> Tipo.EPISODIO
            "/movie/" in urlLimpa -> Tipo.FILME
            "/live/" in urlLimpa -> Tipo.CANAL
            // arquivo direto: EPISÓDIO se o nome traz temporada e número, senão FILME
            extensao(e.url) in EXTENSOES_DE_ARQUIVO ->
                if (episodioDoNome(e.nome) != null) Tipo.EPISODIO else Tipo.FILME
            else -> Tipo.CANAL
        }
        if (tipo == Tipo.EPISODIO && episodioDoNome(e.nome) == null) return Tipo.FILME to e
        return tipo to e
    }

    // ---------- episódio ----------

    // Série, temporada e número a partir do nome; null se o nome não traz episódio.
    internal fun episodioDoNome(nome: String): NomeDeEpisodio? {
        val achado = EPISODIO.find(nome) ?: EPISODIO_X.find(nome) ?: return null
        val serie = achado.groupValues[1].trim().trimEnd(*charArrayOf('-', '–', ':', '|', '.', '_')).trim()
        if (serie.isEmpty()) return null
        return NomeDeEpisodio(
            serie = serie,
            temporada = achado.groupValues[2].toInt(),
            numero = achado.groupValues[3].toInt(),
        )
    }

    internal class NomeDeEpisodio(val serie: String, val temporada: Int, val numero: Int)

    // ---------- parsing dos metadados ----------

    private class Entrada(val nome: String, val atributos: Map<String, String>, val url: String)

    private enum class Tipo { FILME, EPISODIO, CANAL }

    internal fun lerExtinf(linha: String): Pair<String, Map<String, String>> {
        // Procura a vírgula que fecha os atributos: não pode estar entre aspas.
        var dentroAspas = false
        var posicaoVirgula = -1
        for (i in linha.indices) {
            val ch = linha[i]
            if (ch == '"') dentroAspas = !dentroAspas
            else if (ch == ',' && !dentroAspas) { posicaoVirgula = i; break }
        }
        val cabecalho: String
        val nomeTelaFilme: String
        if (posicaoVirgula >= 0) {
            cabecalho = linha.substring(0, posicaoVirgula)
            nomeTelaFilme = linha.substring(posicaoVirgula + 1).trim()
        } else {
            cabecalho = linha
            nomeTelaFilme = ""
        }
        val atributos = mutableMapOf<String, String>()
        ATRIBUTO.findAll(cabecalho).forEach { achado ->
            atributos[achado.groupValues[1].lowercase()] = achado.groupValues[2]
        }
        // Sem nome depois da vírgula, o nome vem dos atributos.
        val nome = nomeTelaFilme.ifEmpty { atributos["tvg-name"].orEmpty() }
        return nome to atributos
    }

    private val ATRIBUTO = Regex("""([\w-]+)="([^"]*)"""")

    internal fun extensao(url: String): String? {
        val resto = url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "")
        return resto.lowercase().takeIf { it.isNotEmpty() && it.length <= 5 }
    }

    /** Sem EXTINF: nome = último segmento da URL, sem a query e sem a extensão. */
    private fun nomeDoEndereco(url: String): String {
        val ultimo = url.substringBefore('?').trimEnd(*charArrayOf('/')).substringAfterLast('/')
        return ultimo.substringBeforeLast('.')
    }

    internal fun resumo(texto: String): String {
        val digest = MessageDigest.getInstance("SHA-1")
        val bytes = digest.digest(texto.toByteArray())
        return bytes.take(6).joinToString("") { "%02x".format(it) }
    }

}
