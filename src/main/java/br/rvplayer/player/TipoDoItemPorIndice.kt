package br.rvplayer.player

// Maps an item index to the content type of the item at that index
private class TipoDoItem(private val contentType: (Any) -> Any?, private val items: List<Any>) : (Int) -> Any? {
    /**
     * Index must be inside items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
