/*
 * A suspending function value that returns sessao.conferirSenhaDaConta's result for the given
 * string.
 */
package br.rvplayer.player

class AppConferirSenha(private val sessao: SessaoViewModel)  : suspend (String) -> Boolean {
    override suspend fun invoke(p1: String) = sessao.conferirSenhaDaConta(p1)
}
