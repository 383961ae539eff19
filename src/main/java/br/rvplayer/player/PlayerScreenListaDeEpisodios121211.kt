/*
 * Invoking it passes ep to aoEscolher only when tocando is false.
 */
package br.rvplayer.player

internal class `PlayerScreenListaDeEpisodios121211`(
  private val tocando: Boolean,
  private val aoEscolher: (Episodio) -> Unit,
  private val ep: Episodio
) : () -> Unit {
  override fun invoke() {
    if (!tocando) aoEscolher(ep)
  }
}
