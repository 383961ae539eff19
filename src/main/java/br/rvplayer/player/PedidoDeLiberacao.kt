/*
 * Mirrors linkDoCodigo's parameters and defaults: code, optional key, and mode defaulting to
 * entrar.
 */
package br.rvplayer.player

data class PedidoDeLiberacao(val codigo: String, val chave: String? = null, val modo: String = "entrar")
