/*
 * Holds two optional screen counts: a maximum and an open count.
 */
package br.rvplayer.player

data class TelasDoPainel(val maximo: Int?, val abertas: Int?)
