/*
 * A function value that returns sessao.perfilTemLista's Boolean result for a given Perfil.
 */
package br.rvplayer.player

class AppPerfilTemLista(private val sessao: SessaoViewModel)  : (Perfil) -> Boolean {
    override fun invoke(p1: Perfil) = sessao.perfilTemLista(p1)
}
