package br.rvplayer.player

// Chave do item no índice dado.
@Suppress("ParamsCanBeObject")
class ChaveDoItem(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * The index must lie inside items, or the list lookup throws.
     */
    override fun invoke(indice: Int): Any? = key(items[indice])
}
