/*
 * Stands for no content type and returns null for any element.
 */
package br.rvplayer.player

object ListaDeEpisodiosNoContentType : Function1<Any?, Void?> {
  override fun invoke(it: Any?): Void? = null
}
