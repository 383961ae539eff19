/*
 * Implements Fonte for one account by forwarding each call to the matching Xtream function,
 * passing the stored conta first. It holds no other state, so results, thrown errors and threading
 * all come from Xtream.
 */
package br.rvplayer.player

import org.json.JSONException

internal class FonteXtream(private val conta: Conta) : Fonte {
    /**
     * Any value autenticar returns is discarded, so failure surfaces only as a thrown exception
     * such as JSONException.
     */
    @Throws(JSONException::class)
    override suspend fun validar() { Xtream.autenticar(conta) }
    override suspend fun categoriasFilmes() = Xtream.categoriasFilmes(conta)
    override suspend fun categoriasSeries() = Xtream.categoriasSeries(conta)
    override suspend fun categoriasAoVivo() = Xtream.categoriasAoVivo(conta)
    override suspend fun filmes() = Xtream.filmes(conta)
    override suspend fun series() = Xtream.series(conta)
    override suspend fun canais() = Xtream.canais(conta)
    @Throws(JSONException::class)
    override suspend fun infoFilme(streamId: String) = Xtream.infoFilme(conta, streamId)
    override suspend fun infoSerie(serieId: String) = Xtream.infoSerie(conta, serieId)
    override suspend fun grade(streamId: String, quantos: Int) = Xtream.grade(conta, streamId, quantos)
    override suspend fun semana(streamId: String, dias: Int) = Xtream.semana(conta, streamId, dias)
    override suspend fun passados(streamId: String, dias: Int) = Xtream.passados(conta, streamId, dias)
    override fun urlDeVideo(conteudo: Conteudo) = Xtream.urlDeVideo(conta, conteudo)
}
