/*
 * Deferred action: invoking it calls abrirCartao with the captured card.
 */
package br.rvplayer.player

private class AbrirCartaoAcao(
    private val acoes: AcoesTv,
    private val cartao: Cartao
) : Function0<Unit> {
    override fun invoke() = acoes.abrirCartao(cartao)
}
