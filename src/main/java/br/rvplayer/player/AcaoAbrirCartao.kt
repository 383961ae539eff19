/*
 * Click action that forwards its card to AcoesTv.abrirCartao.
 */
package br.rvplayer.player

internal class AcaoAbrirCartao(private val acoes: AcoesTv, private val cartao: Cartao) : () -> Unit {
    override fun invoke() {
        acoes.abrirCartao(cartao)
    }
}
