/*
 * Suspending callable that forwards to sessao.carregarPrecos(); invoke it inside a coroutine.
 */
package br.rvplayer.player

private class CarregarPrecosAction(private val sessao: SessaoViewModel) {
    suspend operator fun invoke() {
        sessao.carregarPrecos()
    }
}
