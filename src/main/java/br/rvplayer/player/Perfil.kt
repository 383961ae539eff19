/*
 * Holds one profile record for kotlinx serialization, mapping userId, fotoUrl and pinHash to
 * snake_case keys.
 */
package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only nome has no default, so decoding fails when it is absent; other fields become null.
 */
@Serializable
data class Perfil(
    val id: String? = null,
    @SerialName("user_id") val userId: String? = null,
    val nome: String,
    @SerialName("foto_url") val fotoUrl: String? = null,
    val cor: String? = null,
    @SerialName("pin_hash") val pinHash: String? = null,
)
