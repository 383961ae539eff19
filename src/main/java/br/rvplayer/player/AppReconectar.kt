/*
 * A no-argument function value that calls sessao.reconectar each time it is invoked.
 */
package br.rvplayer.player

class AppReconectar(private val sessao: SessaoViewModel)  : () -> Unit {
    override fun invoke() = sessao.reconectar()
}
