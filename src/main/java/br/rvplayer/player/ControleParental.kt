package br.rvplayer.player

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.ExperimentalSerializationApi
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault is experimental in kotlinx.serialization, hence the opt-in. userId lacks it, so a
 * null userId is omitted unless the format encodes defaults.
 */
@OptIn(ExperimentalSerializationApi::class)
@Serializable
data class ControleParental(
    @SerialName("user_id") val userId: String? = null,
    // PIN e categorias vão sempre na serialização, mesmo com o valor padrão.
    @EncodeDefault @SerialName("pin_hash") val pinHash: String? = null,
    @EncodeDefault @SerialName("categorias_bloqueadas") val bloqueadas: List<String> = emptyList(),
    /** Perfis que não pedem o PIN parental. */
    @EncodeDefault @SerialName("perfis_livres_de_pin") val perfisLivresDePin: List<String> = emptyList(),
)
