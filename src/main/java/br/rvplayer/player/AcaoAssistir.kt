/*
 * Click action that forwards its card to AcoesTv.assistir when invoked.
 */
package br.rvplayer.player

internal class AcaoAssistir(private val acoes: AcoesTv, private val cartao: Cartao) : () -> Unit {
    override fun invoke() {
        acoes.assistir(cartao)
    }
}
