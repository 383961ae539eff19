/*
 * Gives the contentType function's result for the item at an index of items; an out-of-range index
 * throws.
 */
package br.rvplayer.player

import kotlin.jvm.internal.Lambda

class ItensFaixasVideoTipo<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override operator fun invoke(i: Int): Any? {
        return contentType.invoke(items[i])
    }
}
