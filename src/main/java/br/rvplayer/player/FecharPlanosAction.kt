/*
 * No-argument function object forwarding each call to sessao.fecharPlanos().
 */
package br.rvplayer.player

private class FecharPlanosAction(private val sessao: SessaoViewModel) : () -> Unit {
    override fun invoke() {
        sessao.fecharPlanos()
    }
}
