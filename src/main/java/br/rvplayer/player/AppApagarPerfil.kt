/*
 * A function value that forwards a Perfil and a Boolean callback to sessao.apagarPerfil.
 */
package br.rvplayer.player

class AppApagarPerfil(private val sessao: SessaoViewModel)  : (Perfil, (Boolean) -> Unit) -> Unit {
    override fun invoke(p1: Perfil, p2: (Boolean) -> Unit) = sessao.apagarPerfil(p1, p2)
}
