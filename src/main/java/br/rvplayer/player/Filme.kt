package br.rvplayer.player

/** Um filme do catálogo. `tmdb` = ID do TMDB, quando houver. */
data class Filme(
    val streamId: String,
    val nome: String,
    val capa: String?,
    val ext: String,
    val categoriaId: String? = null,
    val adicionado: Long = 0L,
    val tmdb: String? = null,
)
