/*
 * A function value that forwards a list of strings to sessao.liberarVaga.
 */
package br.rvplayer.player

class AppLiberarVaga(private val sessao: SessaoViewModel)  : (List<String>) -> Unit {
    override fun invoke(p1: List<String>) = sessao.liberarVaga(p1)
}
