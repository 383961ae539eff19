/*
 * Carries one session record through kotlinx.serialization, mapping snake_case JSON keys onto
 * camelCase properties.
 */
package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * clienteId, impressao and vistoEm have no defaults, so decoding fails without them; the other
 * fields default to null.
 */
@Serializable
data class SessaoAtiva(
    @SerialName("user_id") val userId: String? = null,
    @SerialName("cliente_id") val clienteId: String,
    @SerialName("perfil_nome") val perfilNome: String? = null,
    @SerialName("aparelho_nome") val aparelhoNome: String? = null,
    val impressao: String,
    @SerialName("visto_em") val vistoEm: String,
)
