/*
 * Maps a list index to the key function's result for that item.
 */
package br.rvplayer.player

private class ChaveDoItem(
    private val key: (Any?) -> Any?,
    private val items: kotlin.collections.List<Any?>,
) : (Int) -> Any? {

    override fun invoke(p1: Int): Any? = key(items[p1])

}
