package br.rvplayer.player

/**
 * Um cartão da grade de filmes/séries.
 */
data class Cartao @JvmOverloads constructor(
    val tipo: String,
    val id: String,
    val nome: String,
    val capa: String?,
    val ext: String,
    val categoriaId: String?,
    val busca: String,       // usado pra filtrar
    /** Quando entrou no catálogo (0 = desconhecido). */
    val adicionado: Long = 0,
    /** Idade do arquivo em dias (0 = sem histórico). */
    val arquivoDias: Int = 0,
    /** id no TMDb. */
    val tmdb: String? = null,
    /** (canais) id do programa no EPG. */
    val epgId: String? = null,
) {
    /** Chave única: tipo e id. */
    val chave: String get() = "$tipo:$id"

    /** A obra já conhecida deste cartão, se houver. */
    internal var obraGuardada: String? = null

    /** Calculada sob demanda; usa a obra guardada se houver. */
    val obra: String by lazy { obraGuardada ?: obraDoCartao(this) }

    /** A nota do painel, quando a ficha já veio (ver [CacheDeDetalhes]). */
    val nota: Double? get() = CacheDeDetalhes.de(chave)?.nota?.toDoubleOrNull()

    /**
     * Carries over only tipo, id, ext, nome and capa; category, search text, dates, TMDb and EPG
     * ids, and the cached obra do not reach the Conteudo.
     */
    fun paraConteudo() = Conteudo(tipo = tipo, streamId = id, ext = ext, titulo = nome, capa = capa)
}
