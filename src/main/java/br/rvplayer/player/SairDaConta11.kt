/*
 * A no-argument function value that calls sessao.sairDaConta each time it is invoked.
 */
package br.rvplayer.player

class SairDaConta11(private val sessao: SessaoViewModel)  : () -> Unit {
    override fun invoke() = sessao.sairDaConta()
}
