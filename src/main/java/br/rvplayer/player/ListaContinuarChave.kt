/*
 * Adapts a key function over ItemHistorico into a per-index lookup on lista.
 */
package br.rvplayer.player

class ListaContinuarChave(private val chave: (ItemHistorico) -> Any, private val lista: List<ItemHistorico>) : (Int) -> Any {
    override fun invoke(indice: Int): Any {
        return chave(lista[indice])
    }
}
