package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Private to this file; decoding fails if "perfil_id", "chave" or "obra" is missing.
 */
@Serializable
private data class LinhaFavorito(
    @SerialName("perfil_id") val perfilId: String,
    val chave: String,
    val obra: String,
)
