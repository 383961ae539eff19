/*
 * Adapts an item content-type function to index lookup: for index i it applies contentType to
 * items[i] and returns whatever that function yields.
 */
package br.rvplayer.player

import kotlin.jvm.internal.Lambda

class FaixaDeCategoriasTipo(function: Function1<Any?, Any?>, list: List<*>) : Lambda<Any?>(1), Function1<Any?, Any?> {
    @JvmField val `$contentType`: Function1<Any?, Any?> = function
    @JvmField val `$items`: List<*> = list

    override fun invoke(o: Any?): Any? {
        // A non-Number argument or an index outside items throws.
        return invoke((o as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        return `$contentType`.invoke(`$items`.get(i))
    }
}
