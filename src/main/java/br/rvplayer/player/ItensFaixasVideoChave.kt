/*
 * Gives the key function's result for the item at an index of items.
 */
package br.rvplayer.player

import kotlin.jvm.internal.Lambda

class ItensFaixasVideoChave<T>(
    private val key: (T) -> Any?,
    private val items: List<T>,
) : Lambda<Any?>(1), (Int) -> Any? {
    override operator fun invoke(i: Int): Any? {
        return key.invoke(items[i])
    }
}
