/*
 * Adapts a per-episode key function into a lookup by position in items.
 */
package br.rvplayer.player

class SeguirEpisodiosChave(private val key: (Episodio) -> Any, private val items: List<Episodio>) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
