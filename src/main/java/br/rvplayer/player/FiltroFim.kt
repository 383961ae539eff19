package br.rvplayer.player

/**
 * Predicado do flow "no fim": devolve o próprio valor recebido.
 */
internal class FiltroFim : suspend (Boolean) -> Boolean {
    /**
     * Identity predicate: used as a filter, only true values pass.
     */
    override suspend operator fun invoke(emitir: Boolean): Boolean = emitir
}
