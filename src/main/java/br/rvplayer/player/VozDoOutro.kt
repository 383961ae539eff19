package br.rvplayer.player

/**
 * Quem está (ou não) na voz.
 */
data class VozDoOutro(
    val quem: String? = null,
    val ligado: Boolean = false,
    val semMicrofone: Boolean = false,
    val ouvinte: Boolean = false,
)
