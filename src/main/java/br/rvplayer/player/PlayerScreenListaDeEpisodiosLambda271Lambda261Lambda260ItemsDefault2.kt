package br.rvplayer.player

class `PlayerScreenListaDeEpisodiosLambda271Lambda261Lambda260ItemsDefault2`(
  private val key: (Any?) -> Any?,
  private val items: List<*>
) : (Int) -> Any? {
  /**
   * index must lie within items, or List.get throws IndexOutOfBoundsException.
   */
  override fun invoke(index: Int): Any? = key(items[index])
}
