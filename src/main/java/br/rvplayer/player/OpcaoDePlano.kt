/*
 * Immutable value holding three strings (name, price and detail) with data-class equality and
 * copy.
 */
package br.rvplayer.player

data class OpcaoDePlano(val nome: String, val preco: String, val detalhe: String)
