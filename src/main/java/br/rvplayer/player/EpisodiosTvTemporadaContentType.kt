/*
 * Maps a list index to the content type of the season number at that index.
 */
package br.rvplayer.player

private class EpisodiosTvTemporadaContentType(
    private val contentType: (Int) -> Any?,
    private val items: List<Int>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
