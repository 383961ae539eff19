/*
 * Immutable category record whose fixada and bloqueada flags default to false.
 */
package br.rvplayer.player

data class Categoria(
    val id: String,
    val nome: String,
    val fixada: Boolean = false,
    val bloqueada: Boolean = false,
)
