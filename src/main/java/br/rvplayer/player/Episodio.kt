package br.rvplayer.player

/** Um episódio de uma série. */
data class Episodio(
    val id: String,
    val temporada: Int,
    val numero: Int,
    val titulo: String,
    val ext: String,
    val duracao: String? = null,
    val capa: String? = null,
)
