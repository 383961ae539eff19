/*
 * Adapts a per-episode content-type function into a lookup by position in items.
 */
package br.rvplayer.player

class SeguirEpisodiosTipo(private val contentType: (Episodio) -> Any?, private val items: List<Episodio>) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
