package br.rvplayer.player

import androidx.compose.runtime.MutableState

/** Clicar no cartão do canal o marca como focado. */
internal class `AoVivoTvCliqueCanal`(
  private val `$canal`: Cartao,
  private val `$focado`: MutableState<Cartao?>,
) : Function0<Unit> {
  /**
   * Only sets the focused card; it does not open the channel.
   */
  override fun invoke() {
    `$focado`.value = `$canal`
  }
}
