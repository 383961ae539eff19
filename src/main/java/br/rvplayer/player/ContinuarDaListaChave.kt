/*
 * Keys each history item by its catalog key, via chaveDoCatalogo.
 */
package br.rvplayer.player

internal object ContinuarDaListaChave : Function1<ItemHistorico, String> {
    override fun invoke(value: ItemHistorico): String {
        return chaveDoCatalogo(value)
    }
}
