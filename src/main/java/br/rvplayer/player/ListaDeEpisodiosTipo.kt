/*
 * Maps a list index to the content type computed from that item.
 */
package br.rvplayer.player

class ListaDeEpisodiosTipo(
  private val contentType: (Any?) -> Any?,
  private val items: List<*>
) : (Int) -> Any? {
  override fun invoke(index: Int): Any? = contentType(items[index])
}
