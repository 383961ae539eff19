/*
 * A function value that forwards two strings, in order, to sessao.entrar.
 */
package br.rvplayer.player

class AppEntrar(private val sessao: SessaoViewModel)  : (String, String) -> Unit {
    override fun invoke(p1: String, p2: String) = sessao.entrar(p1, p2)
}
