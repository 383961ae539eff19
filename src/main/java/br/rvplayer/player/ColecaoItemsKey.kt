/*
 * Turns an index into that item's key by reading items at the index.
 */
package br.rvplayer.player

class ColecaoItemsKey<T>(private val key: (T) -> Any, private val items: List<T>) : Function1<Int, Any> {
    override fun invoke(value: Int): Any {
        return this.key(this.items.get(value))
    }
}
