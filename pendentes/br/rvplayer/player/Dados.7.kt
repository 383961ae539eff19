package br.rvplayer.player

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Holds the player's data types. Marcacao is not serializable; PosicaoSalva serializes posMs under
 * the name pos_ms, so renaming the property keeps that name unchanged.
 */
object Dados {

    /**
     * Uma marcação: o [conteudo] na posição `posMs`, junto com a duração total
     * [duracaoMs].
     */
    data class Marcacao(
        val conteudo: Conteudo,
        val posMs: Long,
        val duracaoMs: Long,
    )

    /** Posição salva pra retomada: onde parou em ms + flag concluído. */
    @Serializable
    data class PosicaoSalva(
        @SerialName("pos_ms") val posMs: Long,
        val concluido: Boolean,
    )

    /**
     * Linha favoritada: a [chave] da linha e a [obra] a que ela pertence.
     */
    @Serializable
    data class LinhaFavoritoLida(
        val chave: String,
        val obra: String,
    )

}
