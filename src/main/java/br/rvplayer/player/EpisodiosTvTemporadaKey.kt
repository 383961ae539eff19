/*
 * Maps a list index to the key of the season number at that index.
 */
package br.rvplayer.player

private class EpisodiosTvTemporadaKey(
    private val key: (Int) -> Any,
    private val items: List<Int>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
