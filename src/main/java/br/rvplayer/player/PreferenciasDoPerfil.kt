package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** O que um perfil esconde e fixa, e as demais escolhas dele. */
@Serializable
data class PreferenciasDoPerfil(
    @SerialName("perfil_id") val perfilId: String,
    @SerialName("categorias_ocultas") val ocultas: List<String> = emptyList(),
    @SerialName("categorias_fixadas") val fixadas: List<String> = emptyList(),
    val infantil: Boolean = false,
    /** Ordem das categorias de cada grupo: grupo → as pastas em ordem. */
    val ordens: Map<String, List<String>> = emptyMap(),
    /** Moldura que o perfil escolheu. */
    val moldura: String? = null,
)
