/*
 * Maps an index to the key computed for that list item.
 */
package br.rvplayer.player

private class ItemKeyLambda(
    private val key: (Any) -> Any,
    private val items: List<Any>
) : Function1<Int, Any> {
    override fun invoke(p1: Int): Any = key(items[p1])
}
