/*
 * Pairs a Cartao with an optional legenda and a progresso defaulting to zero.
 */
package br.rvplayer.player

data class DestaqueTv(
    val cartao: Cartao,
    val legenda: String? = null,
    val progresso: Float = 0f,
)
