package br.rvplayer.player

/**
 * Matches a 19xx or 20xx year standing alone or inside brackets, e.g. "Filme (2010)" or "Filme -
 * 2010", but not the digits inside "X2010".
 */
private val ANO = Regex("(?:^|[\\s(\\[\\-])((?:19|20)\\d{2})(?=$|[\\s)\\]])")
private val DUBLADO =
    setOf("dub", "dubbed", "dublado", "dublagem", "nacional", "nac")
private val LEGENDADO =
    setOf("leg", "legendado", "l", "sub", "legendas")

/**
 * Separa o nome em palavras normalizadas, sem o ano, enfeites, ligações e marcas de legenda.
 * O ano é o último encontrado no nome.
 */
internal fun tituloDaObra(nome: String): TituloDaObra {
    // Only the last year found is removed, so with "1917 (2019)" the year is 2019 and any token
    // "1917" stays in the title.
    val ano = ANO.findAll(nome).lastOrNull()?.groupValues?.get(1)
    val palavras = normalizarBusca(nome).split(' ')
        .filter { s ->
            s.isNotEmpty() &&
                s != ano &&
                s !in ENFEITE &&
                s !in LIGACAO &&
                s !in LEGENDADO
        }
    return TituloDaObra(palavras, ano)
}

private fun porTitulo(
    namespace: String,
    nome: String,
    tmdb: String?,
    ultimaChave: String,
): String {
    val t = tmdb?.trim()
    // A TMDB id is used only when it is all digits and not "0", e.g. " 603 " gives
    // "filme:tmdb:603".
    if (!t.isNullOrEmpty() && t != "0" && t.all(Char::isDigit)) return "$namespace:tmdb:$t"
    val titulo = tituloDaObra(nome)
    // Falls back to the id so that names reduced to nothing do not all share one key.
    if (titulo.palavras.isEmpty()) return "$namespace:id:$ultimaChave"
    // The ":year" suffix is added only when a year was found.
    return "$namespace:${titulo.slug}${titulo.ano?.let { ":$it" }.orEmpty()}"
}

/**
 * Deriva a chave canônica da obra, com prioridade para o id do TMDB.
 *
 * Sem TMDB, a chave combina o slug do título e o ano, quando há. Se o título não tem palavras,
 * usa o id recebido.
 */
internal fun obraDeFilme(nome: String, tmdb: String? = null, streamId: String = nome): String =
    porTitulo("filme", nome, tmdb, streamId)

internal fun obraDeSerie(nome: String, tmdb: String? = null, serieId: String = nome): String =
    porTitulo("serie", nome, tmdb, serieId)

/**
 * Compõe uma chave de episódio com temporada e número.
 *
 * Quando a temporada ou o número não é positivo, recorre ao identificador original. Essa fallback
 * evita que episódios incompletos caiam todos na mesma chave lógica.
 */
internal fun obraDeEpisodio(obraDaSerie: String, temporada: Int, numero: Int, streamId: String): String =
    if (temporada > 0 && numero > 0) "$obraDaSerie:t${temporada}e$numero" else "$obraDaSerie:id:$streamId"

/**
 * Canais não têm TMDB. Escolhe primeiro o id EPG, depois a forma quase textual do nome.
 */
internal fun obraDeCanal(nome: String, epgId: String?): String {
    // Trimmed and lowercased so EPG ids that differ only in case or spacing share one key.
    val epg = epgId?.trim()?.lowercase()
    if (!epg.isNullOrEmpty()) return "canal:$epg"
    // If filtering drops every word, the whole normalized name is used so the key is never just
    // "canal:".
    val slug = tituloDaObra(nome).palavras.joinToString("-").ifEmpty {
        normalizarBusca(nome).replace(' ', '-')
    }
    return "canal:$slug"
}

/**
 * Resolve a chave estável local de um cartão respeitando o tipo recebido do provider.
 */
internal fun obraDoCartao(c: Cartao): String = when (c.tipo) {
    "movie" -> obraDeFilme(c.nome, c.tmdb, c.id)
    "series" -> obraDeSerie(c.nome, c.tmdb, c.id)
    "live" -> obraDeCanal(c.nome, c.epgId)
    else -> "${c.tipo}:id:${c.id}"
}

/**
 * Agrupa as variantes da mesma obra e mantém só a de maior pontuação conforme `prefereDublado`.
 */
internal fun umaVersaoPorObra(cartoes: List<Cartao>, prefereDublado: Boolean): List<Cartao> =
    cartoes.groupBy { it.obra }.values.map { versoes ->
        versoes.maxByOrNull { c -> pontuarVersao(c.nome, prefereDublado) }!!
    }

internal fun obraDoConteudo(c: Conteudo): String {
    // An episode's key builds on its series key, looked up in the index as "series:<serieId>"
    // first.
    if (c.tipo == "series" && c.serieId?.isNotBlank() == true) {
        val obraDaSerie = IndiceDeObras.obra("series:${c.serieId}")
            ?: obraDeSerie(
                c.serieNome?.takeIf { it.isNotBlank() } ?: c.titulo,
                tmdb = null,
                serieId = c.serieId,
            )
        return obraDeEpisodio(obraDaSerie, c.temporada, c.numero, c.streamId)
    }
    return IndiceDeObras.obra("${c.tipo}:${c.streamId}") ?: when (c.tipo) {
        "movie" -> obraDeFilme(c.titulo, tmdb = null, streamId = c.streamId)
        "series" -> obraDeSerie(
            c.titulo,
            tmdb = null,
            serieId = c.streamId,
        )
        else -> "${c.tipo}:id:${c.streamId}"
    }
}

internal fun obraDaChave(chave: String, titulo: String? = null): String =
    IndiceDeObras.obra(chave) ?: when {
        !titulo.isNullOrBlank() && chave.substringBefore(':') == "movie" ->
            obraDeFilme(titulo)
        !titulo.isNullOrBlank() && chave.substringBefore(':') == "series" ->
            obraDeSerie(titulo)
        else -> "chave:$chave"
    }

/**
 * Traduz a chave gravada para a chave local da obra, quando o índice local a conhece.
 */
internal fun chaveLocal(chaveGravada: String, obra: String?): String =
    obra?.takeIf(String::isNotEmpty)?.let { IndiceDeObras.chave(it) } ?: chaveGravada

/**
 * Extrai a chave da série a partir da chave do episódio, no formato `:tNeM` ou no legado `:id:`.
 */
internal fun obraDaSerieDoEpisodio(obra: String): String? {
    // The greedy group keeps everything before the final ":tNeM", e.g. "serie:tmdb:1399:t1e3"
    // gives "serie:tmdb:1399".
    val completa = Regex("^(.*):t\\d+e\\d+$").find(obra)?.groupValues?.get(1)
    if (completa != null) return completa
    // Returns null when ":id:" is absent or nothing precedes it.
    val legado = obra.substringBefore(":id:", missingDelimiterValue = "")
    return legado.ifEmpty { null }
}

/**
 * Reconcilia um item do histórico com o índice local, trocando `streamId`, `serieId` e extensão
 * pelos da versão local da mesma obra.
 */
internal fun reconciliarItem(
    item: ItemHistorico,
    episodios: Map<String, List<Episodio>>,
): ItemHistorico {
    val obra = item.obra
    if (obra.isEmpty()) return item
    // A blank serieId means the item is not an episode, so the whole card is swapped.
    if (item.serieId.isBlank()) {
        val card = IndiceDeObras.cartao(obra) ?: return item
        return if (card.id == item.streamId) {
            item
        } else {
            item.copy(streamId = card.id, ext = card.ext)
        }
    }

    val obraDaSerie = obraDaSerieDoEpisodio(obra)
    // Keeps the recorded serieId when the series is unknown locally.
    val localSerieId = obraDaSerie?.let { IndiceDeObras.cartao(it)?.id } ?: item.serieId
    val ep = episodios[localSerieId]?.let { lista ->
        lista.firstOrNull { it.id == item.streamId } ?: lista.firstOrNull {
            // Season and episode are a fallback only when the season is positive, so incomplete
            // episodes never match.
            item.temporada > 0 && it.temporada == item.temporada && it.numero == item.numero
        }
    }
    // serieId is updated even when no local episode was found.
    return item.copy(
        streamId = ep?.id ?: item.streamId,
        ext = ep?.ext ?: item.ext,
        serieId = localSerieId,
    )
}

internal fun obraDoItem(item: ItemHistorico): String =
    item.obra.ifEmpty { obraDoConteudo(item.paraConteudo()) }

internal fun obraParaEscolher(c: Conteudo): String? =
    if (c.tipo == "series" && c.serieId?.isNotBlank() == true) {
        // An episode's choice is keyed by its series, not by the episode.
        c.obra?.let(::obraDaSerieDoEpisodio)
    } else {
        c.obra
    }

/**
 * Diferença de duração acima da qual duas versões de uma obra são consideradas diferentes.
 */
internal const val DIFERENCA_DE_VERSAO_MS = 5_000L

/** As duas durações provam versões DIFERENTES? Só quando AMBAS são reais (>0) e divergem > 5s. */
internal fun versoesDiferentes(duracaoDoDono: Long, minhaDuracao: Long): Boolean =
    duracaoDoDono > 0 && minhaDuracao > 0 &&
        kotlin.math.abs(duracaoDoDono - minhaDuracao) > DIFERENCA_DE_VERSAO_MS

/**
 * A versão a tocar dentro da sala.
 *
 * Quando o conteúdo veio de outro painel, procura a versão equivalente da mesma obra no catálogo
 * local, preservando o episódio. Sem equivalente, devolve `NaoTem`; se faltam os episódios da série
 * local, devolve `PrecisaEpisodios`.
 *
 * `escolhas` = obra→versão escolhida localmente; `episodios` = episódios por série já carregados.
 */
internal fun versaoDaSala(
    c: Conteudo,
    meuPainel: String?,
    escolhas: Map<String, Cartao>,
    episodios: Map<String, List<Episodio>>,
): VersaoDaSala {
    // A missing panel on either side counts as the same panel.
    val doMeu = c.painel == null || meuPainel == null || c.painel == meuPainel
    if (doMeu) return VersaoDaSala.Mesma(c)
    val obra = c.obra ?:
    // Sem obra não há como achar a versão equivalente.
    return VersaoDaSala.NaoTem
    return if (c.tipo == "series" && c.serieId?.isNotBlank() == true) {
        val obraDaSerie = obraDaSerieDoEpisodio(obra) ?: return VersaoDaSala.NaoTem
        val local = escolhas[obraDaSerie] ?: IndiceDeObras.cartao(obraDaSerie)
        ?: return VersaoDaSala.NaoTem
        val eps = episodios[local.id] ?: return VersaoDaSala.PrecisaEpisodios(local.id)
        // Ids differ between panels, so the episode is matched only by season and number.
        val ep = eps.firstOrNull { c.temporada > 0 && it.temporada == c.temporada && it.numero == c.numero }
            ?: return VersaoDaSala.NaoTem
        VersaoDaSala.Local(
            c.copy(streamId = ep.id, ext = ep.ext, serieId = local.id, painel = meuPainel),
        )
    } else {
        val local = escolhas[obra] ?: IndiceDeObras.cartao(obra) ?: return VersaoDaSala.NaoTem
        VersaoDaSala.Local(c.copy(streamId = local.id, ext = local.ext, painel = meuPainel))
    }
}

/**
 * Pontua uma versão de uma obra para decidir qual manter visível. O idioma preferido vale 100 e
 * a ausência de idioma marcado vale 50; a resolução soma de 1 a 4.
 */
internal fun pontuarVersao(nome: String, prefereDublado: Boolean): Int {
    val t = normalizarBusca(nome)
    val tokens = t.split(' ').toSet()
    val dub = tokens.any { it in DUBLADO }
    val leg = tokens.any { it in LEGENDADO }
    val porIdioma = when {
        (prefereDublado && dub) || (!prefereDublado && leg) -> 100
        !dub && !leg -> 50
        else -> 0
    }
    val porResolucao = when {
        tokens.any { it == "1080p" || it == "fhd" } -> 4
        tokens.any { it == "720p" || it == "hd" } -> 3
        tokens.any { it == "4k" || it == "uhd" || it == "2160p" } -> 2
        tokens.any { it == "sd" || it == "480p" } -> 1
        else -> 3
    }
    return porIdioma + porResolucao
}
