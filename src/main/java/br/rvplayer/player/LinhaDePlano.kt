/*
 * Holds one plan row decoded by kotlinx.serialization, with the price in cents from
 * "preco_centavos".
 */
package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing "destaque" decodes as null, while the other three keys are required.
 */
@Serializable
data class LinhaDePlano(
    val id: String,
    val periodo: String,
    @SerialName("preco_centavos") val precoCentavos: Int,
    val destaque: String? = null,
)
