/*
 * Adapts a per-card content-type function into a lookup by position in items.
 */
package br.rvplayer.player

class SeguirCartoesTipo(private val contentType: (Cartao) -> Any?, private val items: List<Cartao>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
