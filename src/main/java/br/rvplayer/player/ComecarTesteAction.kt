/*
 * No-argument function object forwarding each call to sessao.comecarTeste().
 */
package br.rvplayer.player

private class ComecarTesteAction(private val sessao: SessaoViewModel) : () -> Unit {
    override fun invoke() {
        sessao.comecarTeste()
    }
}
