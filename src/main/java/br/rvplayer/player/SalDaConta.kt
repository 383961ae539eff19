package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** O sal da conta (tabela sal_da_conta), uma linha por usuário. */
@Serializable
data class SalDaConta(
    @SerialName("user_id") val userId: String? = null,
    val sal: String,
)
