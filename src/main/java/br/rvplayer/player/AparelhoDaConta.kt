package br.rvplayer.player

/** Um aparelho ligado à conta. */
data class AparelhoDaConta(
    val id: String,
    val nome: String,
    val plataforma: String,
    /** Último uso; pode faltar. */
    val vistoEm: String?,
)
