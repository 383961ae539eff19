package br.rvplayer.player

import kotlin.jvm.functions.Function2

/**
 * Referência a [SessaoViewModel.marcarConcluido] ligada a uma sessão.
 */
internal class MarcarConcluidoRef(
    private val sessao: SessaoViewModel,
) : Function2<Conteudo, Long, Unit> {
    /**
     * Forwards content and position to the session unchanged.
     */
    override fun invoke(conteudo: Conteudo, pos: Long) =
        sessao.marcarConcluido(conteudo, pos)
}
