/*
 * A click action that always runs aoFechar first and then may report ep as chosen.
 */
package br.rvplayer.player

class EscolherEpisodioAoClicar(private val aoFechar: () -> Unit, private val sempreEscolher: Boolean, private val ep: Episodio, private val atual: String, private val aoEscolher: (Episodio) -> Unit) : () -> Unit {
    override fun invoke() {
        aoFechar()
        // With sempreEscolher false, clicking the episode whose id equals atual only closes and
        // chooses nothing.
        if (sempreEscolher || ep.id != atual) {
            aoEscolher(ep)
        }
    }
}
