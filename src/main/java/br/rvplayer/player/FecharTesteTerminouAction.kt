/*
 * No-argument function object forwarding each call to sessao.fecharTesteTerminou().
 */
package br.rvplayer.player

private class FecharTesteTerminouAction(private val sessao: SessaoViewModel) : () -> Unit {
    override fun invoke() {
        sessao.fecharTesteTerminou()
    }
}
