/*
 * Holds one watch-history row decoded from snake_case keys and converts it into an ItemHistorico,
 * replacing missing text values with defaults.
 */
package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only perfilId, tipo and streamId are required when decoding; a row without the other keys takes
 * their defaults, for example position 0, duration 0 and not concluded.
 */
@Serializable
data class LinhaHistorico(
    @SerialName("perfil_id") val perfilId: String,
    val tipo: String,
    @SerialName("stream_id") val streamId: String,
    val ext: String? = null,
    val titulo: String? = null,
    val capa: String? = null,
    @SerialName("serie_id") val serieId: String? = null,
    @SerialName("serie_nome") val serieNome: String? = null,
    val temporada: Int = 0,
    val numero: Int = 0,
    @SerialName("pos_ms") val posMs: Long = 0,
    @SerialName("duracao_ms") val duracaoMs: Long = 0,
    @SerialName("visto_manual") val vistoManual: Boolean = false,
    @SerialName("atualizado_em") val atualizadoEm: String? = null,
    val concluido: Boolean = false,
    val obra: String = "",
) {
    /**
     * The arguments are positional, so their order must match ItemHistorico's parameters. perfilId
     * is dropped, a null ext becomes mp4, other null strings become empty, and atualizadoEm is
     * passed unchanged, even when null, to emMilissegundos.
     */
    fun paraItem() = ItemHistorico(
        tipo, streamId, ext ?: "mp4", titulo ?: "", capa ?: "",
        serieId ?: "", serieNome ?: "", temporada, numero,
        posMs, duracaoMs, concluido, vistoManual,
        emMilissegundos(atualizadoEm), obra,
    )
}
