/*
 * Function that ignores its argument and always returns null.
 */
package br.rvplayer.player

object ListaDeEpisodiosTipoNulo : (Any?) -> Nothing? {
  override fun invoke(p1: Any?): Nothing? = null
}
