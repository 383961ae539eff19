package br.rvplayer.player

// Tipo de conteúdo do item no índice dado.
@Suppress("ParamsCanBeObject")
class TipoDoItem(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The index must lie inside items, or the list lookup throws.
     */
    override fun invoke(indice: Int): Any? = contentType(items[indice])
}
