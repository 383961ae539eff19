package br.rvplayer.player

import kotlinx.serialization.Serializable

/** Um anúncio da casa. [peso] é a chance relativa dele no sorteio. */
@Serializable
data class AnuncioDaCasa(
    val id: String,
    val titulo: String,
    val texto: String,
    val acao: String,
    val peso: Int = 1,
)
