/*
 * Maps an index to its item's content type; out-of-range indices throw.
 */
package br.rvplayer.player

private class ItemContentTypeLambda(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? = contentType(items[p1])
}
