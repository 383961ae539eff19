/*
 * Adapts a per-card key function into a lookup by position in items.
 */
package br.rvplayer.player

class SeguirCartoesChave(private val key: (Cartao) -> Any, private val items: List<Cartao>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
