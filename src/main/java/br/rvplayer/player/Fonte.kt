/*
 * Declares the content source contract: account validation, category and catalog lists for movies,
 * series and live channels, detail lookups, guide queries per stream id, and building a playback
 * URL. Every member except urlDeVideo suspends.
 */
package br.rvplayer.player

import org.json.JSONException

internal interface Fonte {
    @Throws(JSONException::class)
    suspend fun validar()
    suspend fun categoriasFilmes(): List<Categoria>
    suspend fun categoriasSeries(): List<Categoria>
    suspend fun categoriasAoVivo(): List<Categoria>
    suspend fun filmes(): List<Filme>
    suspend fun series(): List<Serie>
    suspend fun canais(): List<Canal>
    @Throws(JSONException::class)
    suspend fun infoFilme(streamId: String): Detalhe
    suspend fun infoSerie(serieId: String): Pair<Detalhe, List<Episodio>>
    suspend fun grade(streamId: String, quantos: Int): List<NoAr>
    suspend fun semana(streamId: String, dias: Int): List<NoAr>
    suspend fun passados(streamId: String, dias: Int): List<NoAr>
    fun urlDeVideo(conteudo: Conteudo): String
}
