package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Uma lista do usuario.
 */
@Serializable
data class Lista(
    val id: String? = null,
    @SerialName("perfil_id") val perfilId: String,
    val nome: String,
    @SerialName("criado_em") val criadoEm: String? = null,
)
