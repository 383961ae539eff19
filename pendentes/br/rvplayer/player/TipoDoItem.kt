/*
 * Maps a list index to the contentType function's result for that item.
 */
package br.rvplayer.player

private class TipoDoItem(
    private val contentType: (Any?) -> Any?,
    private val items: kotlin.collections.List<Any?>,
) : (Int) -> Any? {

    override fun invoke(p1: Int): Any? = contentType(items[p1])

}
