package br.rvplayer.player

object `PlayerScreenListaDeEpisodiosLambda271Lambda261Lambda260ItemsDefault1` : (Any?) -> Nothing? {
  /**
   * Returns null for every item, whatever its value.
   */
  override fun invoke(p1: Any?): Nothing? = null
}
