/*
 * Series record: serieId, nome and capa are required, capa nullable; the rest have defaults.
 */
package br.rvplayer.player

data class Serie(
    val serieId: String,
    val nome: String,
    val capa: String?,
    val sinopse: String? = null,
    val categoriaId: String? = null,
    val adicionado: Long = 0,
    val tmdb: String? = null
)
