/*
 * Looks up items[index] and returns the key function's result for it.
 */
package br.rvplayer.player

class ListaDeEpisodiosKey(
  private val key: (Any?) -> Any?,
  private val items: List<Any?>,
) : Function1<Int, Any?> {
  override fun invoke(index: Int): Any? =
    key.invoke(items[index])
}
