package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** Uma obra dentro de uma lista. */
@Serializable
data class ItemDeLista(
    @SerialName("lista_id") val listaId: String,
    val chave: String,
    val titulo: String? = null,
    val capa: String? = null,
    @SerialName("criado_em") val criadoEm: String? = null,
    val obra: String? = null,
)
