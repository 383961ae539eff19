/*
 * Forwards each call to sessao.comecarTeste(), the same call ComecarTesteAction makes.
 */
package br.rvplayer.player

private class IniciarTesteAction(private val sessao: SessaoViewModel) : () -> Unit {
    override fun invoke() {
        sessao.comecarTeste()
    }
}
