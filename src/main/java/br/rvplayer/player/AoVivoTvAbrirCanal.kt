/*
 * Delays opening a channel: each invoke calls abrirCanal on the stored AcoesTv with the stored
 * Cartao.
 */
package br.rvplayer.player

/** Abre o canal. */
internal class `AoVivoTvAbrirCanal`(
  private val `$acoes`: AcoesTv,
  private val `$canal`: Cartao,
) : Function0<Unit> {
  override fun invoke() {
    `$acoes`.abrirCanal(`$canal`)
  }
}
