package br.rvplayer.player

/**
 * Embrulha uma Fonte para, toda vez que os episódios de uma série chegam,
 * repassá-los ao índice de obras. O resto vai direto para a fonte embrulhada.
 */
internal class AvisaEpisodios(private val fonte: Fonte) : Fonte {

    /**
     * Only series details are intercepted; the other calls never reach IndiceDeObras.
     */
    override suspend fun infoSerie(serieId: String): Pair<Detalhe, List<Episodio>> {
        val resultado = fonte.infoSerie(serieId)
        // The index is told only after the wrapped call returns; if infoSerie throws, the
        // exception passes through and nothing is indexed.
        IndiceDeObras.aoCarregarEpisodios(serieId, resultado.second)
        return resultado
    }

    override suspend fun series() = fonte.series()
    override suspend fun filmes() = fonte.filmes()
    override suspend fun canais() = fonte.canais()
    override suspend fun infoFilme(streamId: String) = fonte.infoFilme(streamId)
    override suspend fun grade(streamId: String, quantos: Int) = fonte.grade(streamId, quantos)
    override suspend fun semana(streamId: String, dias: Int) = fonte.semana(streamId, dias)
    override suspend fun passados(streamId: String, dias: Int) = fonte.passados(streamId, dias)
    override fun urlDeVideo(conteudo: Conteudo) = fonte.urlDeVideo(conteudo)
    override suspend fun validar() = fonte.validar()
    override suspend fun categoriasAoVivo() = fonte.categoriasAoVivo()
    override suspend fun categoriasFilmes() = fonte.categoriasFilmes()
    override suspend fun categoriasSeries() = fonte.categoriasSeries()
}
