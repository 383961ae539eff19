/*
 * Deferred action: invoking it calls menuRapido with the captured card.
 */
package br.rvplayer.player

private class MenuRapidoAcao(
    private val acoes: AcoesTv,
    private val cartao: Cartao
) : Function0<Unit> {
    override fun invoke() = acoes.menuRapido(cartao)
}
