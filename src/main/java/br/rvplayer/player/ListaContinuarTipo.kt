/*
 * Adapts a content-type function over ItemHistorico into a per-index lookup on lista.
 */
package br.rvplayer.player

class ListaContinuarTipo(private val tipo: (ItemHistorico) -> Any?, private val lista: List<ItemHistorico>) : (Int) -> Any? {
    override fun invoke(indice: Int): Any? {
        return tipo(lista[indice])
    }
}
