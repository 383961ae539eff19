/*
 * No-argument episode action that queues only when naSala is true and souDono false; every other
 * case calls aoAssistir, with pos above 30,000 second and naSala third.
 */
package br.rvplayer.player

internal class AcaoEpisodioSalaOuAssistir(
    private val naSala: Boolean,
    private val souDono: Boolean,
    private val aoAdicionarNaFila: (Episodio) -> Unit,
    private val ep: Episodio,
    private val aoAssistir: (Episodio, Boolean, Boolean) -> Unit,
    private val pos: Long,
) : Function0<Unit> {
    override fun invoke() {
        if (naSala && !souDono) {
            aoAdicionarNaFila(ep)
        } else {
            aoAssistir(ep, pos > 30_000L, naSala)
        }
    }
}
