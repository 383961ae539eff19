/*
 * A function value that returns sessao.perfilTravado's Boolean result for a given Perfil.
 */
package br.rvplayer.player

class AppPerfilTravado(private val sessao: SessaoViewModel)  : (Perfil) -> Boolean {
    override fun invoke(p1: Perfil) = sessao.perfilTravado(p1)
}
