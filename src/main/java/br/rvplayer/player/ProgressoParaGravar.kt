package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Linha de progresso de reprodução no formato de gravação: posição,
 * duração e marcação manual de visto de um perfil numa obra.
 */
@Serializable
internal data class ProgressoParaGravar(
    @SerialName("perfil_id") val perfilId: String,
    val obra: String,
    val tipo: String,
    @SerialName("stream_id") val streamId: String,
    val ext: String?,
    val titulo: String?,
    val capa: String?,
    @SerialName("serie_id") val serieId: String?,
    @SerialName("serie_nome") val serieNome: String?,
    val temporada: Int,
    val numero: Int,
    @SerialName("pos_ms") val posMs: Long,
    @SerialName("duracao_ms") val duracaoMs: Long,
    @SerialName("visto_manual") val vistoManual: Boolean,
    @SerialName("atualizado_em") val atualizadoEm: String,
)
