/*
 * Maps a grid index to contentType(items[index]). An index outside items throws.
 */
package br.rvplayer.player

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

class CatalogoTvGridContentTypeLambda(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : Lambda<Any?>(1), Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
