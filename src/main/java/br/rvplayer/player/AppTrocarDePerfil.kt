/*
 * A no-argument function value that calls sessao.trocarDePerfil each time it is invoked.
 */
package br.rvplayer.player

class AppTrocarDePerfil(private val sessao: SessaoViewModel)  : () -> Unit {
    override fun invoke() = sessao.trocarDePerfil()
}
