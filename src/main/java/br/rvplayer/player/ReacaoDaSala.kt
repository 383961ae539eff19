package br.rvplayer.player

/** Um emoji de reação que subiu na sala. */
data class ReacaoDaSala(
    val id: String,
    val quem: String,
    val reacao: String,
    val posMs: Long,
    val emServidor: Long,
)
