package br.rvplayer.player

/** Mostra os detalhes do canal. */
internal class `AoVivoTvDetalharCanal`(
  private val `$acoes`: AcoesTv,
  private val `$canal`: Cartao,
) : Function0<Unit> {
  /**
   * Bound to one card like AoVivoTvAbrirCanal, but asks for details instead.
   */
  override fun invoke() {
    `$acoes`.detalharCanal(`$canal`)
  }
}
