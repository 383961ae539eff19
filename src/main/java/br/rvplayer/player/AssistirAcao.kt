/*
 * Deferred action: invoking it calls assistir with the captured card.
 */
package br.rvplayer.player

private class AssistirAcao(
    private val acoes: AcoesTv,
    private val cartao: Cartao
) : Function0<Unit> {
    override fun invoke() = acoes.assistir(cartao)
}
