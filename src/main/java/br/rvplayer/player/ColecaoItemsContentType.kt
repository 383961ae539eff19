/*
 * Adapts a per-item content type function to the index-based form a lazy grid asks for.
 */
package br.rvplayer.player

class ColecaoItemsContentType<T>(private val contentType: (T) -> Any?, private val items: List<T>) : Function1<Int, Any?> {
    override fun invoke(value: Int): Any? {
        return this.contentType(this.items.get(value))
    }
}
