/*
 * Maps a list index to key(items[index]), so every index asked for must lie within items.
 */
package br.rvplayer.player

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class CatalogoTvLazyKeyLambda(
    private val key: (Any?) -> Any,
    private val items: List<Any?>,
) : Lambda<Any>(1), Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
