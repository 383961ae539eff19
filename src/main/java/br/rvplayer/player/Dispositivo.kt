package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Um aparelho da conta; os campos compostos são serializados em snake_case via @SerialName. */
@Serializable
data class Dispositivo(
    val id: String? = null,
    @SerialName("user_id") val userId: String? = null,
    @SerialName("cliente_id") val clienteId: String,
    val nome: String,
    val plataforma: String = "celular",
    @SerialName("criado_em") val criadoEm: String? = null,
    @SerialName("visto_em") val vistoEm: String? = null,
)
