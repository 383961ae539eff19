/*
 * Adapts a per-element contentType function to one taking an index into items.
 */
package br.rvplayer.player

class ListaDeEpisodiosContentType(
  private val contentType: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? =
    contentType.invoke(items[index])
}
