package br.rvplayer.player

// Maps an item index to the key of the item at that index
private class ChaveDoItem(private val key: (Any) -> Any, private val items: List<Any>) : (Int) -> Any {
    /**
     * Index must be inside items, otherwise this throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
