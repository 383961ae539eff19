package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if "perfil_id", "chave" or "obra" is missing.
 */
@Serializable
internal data class LinhaFavorito(
    @SerialName("perfil_id") val perfilId: String,
    val chave: String,
    val obra: String,
)
