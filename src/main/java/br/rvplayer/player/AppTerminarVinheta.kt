/*
 * A no-argument function value that calls sessao.terminarVinheta each time it is invoked.
 */
package br.rvplayer.player

class AppTerminarVinheta(private val sessao: SessaoViewModel)  : () -> Unit {
    override fun invoke() = sessao.terminarVinheta()
}
