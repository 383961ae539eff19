/*
 * Maps an index to the content type of items[index] through the given function.
 */
package br.rvplayer.player

private class AoVivoTvGuiaTipoConteudo(private val contentType: (Cartao) -> Any?, private val items: List<Cartao>) : (Int) -> Any? {

    override fun invoke(index: Int) = contentType(items[index])
}
