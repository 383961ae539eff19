/*
 * Wraps one session's progress recording as a three-argument function value that can be passed
 * around.
 */
package br.rvplayer.player

import kotlin.jvm.functions.Function3

/**
 * Referência a [SessaoViewModel.anotarProgresso] ligada a uma sessão.
 */
internal class AnotarProgressoRef(
    private val sessao: SessaoViewModel,
) : Function3<Conteudo, Long, Long, Unit> {
    /**
     * Passes content, position and total straight to the bound session.
     */
    override fun invoke(conteudo: Conteudo, pos: Long, total: Long) =
        sessao.anotarProgresso(conteudo, pos, total)
}
