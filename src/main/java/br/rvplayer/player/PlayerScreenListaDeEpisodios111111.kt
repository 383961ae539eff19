/*
 * Each time it runs, passes temporadaDelegate and t to selecionarTemporada.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState

internal class `PlayerScreenListaDeEpisodios111111`(
  private val t: Int,
  private val temporadaDelegate: MutableState<Int>
) : () -> Unit {
  override fun invoke() {
    selecionarTemporada(temporadaDelegate, t)
  }
}
