/*
 * No-argument action that reports the episode to aoAlternarVisto with its watched flag inverted.
 */
package br.rvplayer.player

internal class AcaoAlternarVisto(
    private val aoAlternarVisto: (Episodio, Boolean) -> Unit,
    private val ep: Episodio,
    private val visto: Boolean,
) : Function0<Unit> {
    override fun invoke() {
        aoAlternarVisto(ep, !visto)
    }
}
