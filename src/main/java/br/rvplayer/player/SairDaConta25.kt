/*
 * It behaves like SairDaConta11 and calls sessao.sairDaConta when invoked.
 */
package br.rvplayer.player

class SairDaConta25(private val sessao: SessaoViewModel)  : () -> Unit {
    override fun invoke() = sessao.sairDaConta()
}
