/*
 * No-argument function object forwarding each call to sessao.recusarTeste().
 */
package br.rvplayer.player

private class RecusarTesteAction(private val sessao: SessaoViewModel) : () -> Unit {
    override fun invoke() {
        sessao.recusarTeste()
    }
}
