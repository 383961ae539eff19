/*
 * Holds an ordered list of ItemDoDestaque entries as one immutable value.
 */
package br.rvplayer.player

data class Destaque(val itens: List<ItemDoDestaque>)
