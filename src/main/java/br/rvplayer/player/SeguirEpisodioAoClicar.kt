/*
 * A click action that closes and then switches to ep unless its id already equals
 * conteudo.streamId.
 */
package br.rvplayer.player

class SeguirEpisodioAoClicar(private val aoFechar: () -> Unit, private val ep: Episodio, private val conteudo: Conteudo, private val aoTrocarEpisodio: (Episodio) -> Unit) : () -> Unit {
    override fun invoke() {
        aoFechar()
        if (ep.id != conteudo.streamId) {
            aoTrocarEpisodio(ep)
        }
    }
}
