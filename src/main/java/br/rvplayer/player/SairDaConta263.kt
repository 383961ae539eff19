/*
 * It behaves like SairDaConta11 and SairDaConta25 and calls sessao.sairDaConta.
 */
package br.rvplayer.player

class SairDaConta263(private val sessao: SessaoViewModel)  : () -> Unit {
    override fun invoke() = sessao.sairDaConta()
}
