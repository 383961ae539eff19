/*
 * Bundles a URL, a token string and a publicar flag as one value.
 */
package br.rvplayer.player

data class TokenDeVoz(val url: String, val token: String, val publicar: Boolean)
