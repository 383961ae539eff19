/*
 * No-argument episode action: with naSala set it only queues the episode; otherwise it calls
 * aoAssistir, passing true second only when pos exceeds 30,000.
 */
package br.rvplayer.player

internal class AcaoEpisodioAssistir(
    private val naSala: Boolean,
    private val aoAdicionarNaFila: (Episodio) -> Unit,
    private val ep: Episodio,
    private val aoAssistir: (Episodio, Boolean, Boolean) -> Unit,
    private val pos: Long,
) : Function0<Unit> {
    override fun invoke() {
        if (naSala) {
            aoAdicionarNaFila(ep)
        } else {
            aoAssistir(ep, pos > 30_000L, true)
        }
    }
}
