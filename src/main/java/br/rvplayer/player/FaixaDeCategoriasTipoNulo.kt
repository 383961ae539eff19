/*
 * Content-type function that ignores its argument and always returns null, so callers can share
 * its single INSTANCE.
 */
package br.rvplayer.player

import kotlin.jvm.internal.Lambda

class FaixaDeCategoriasTipoNulo : Lambda<Void?>(1), Function1<Any?, Void?> {

    override fun invoke(o: Any?): Void? {
        return null
    }

    companion object {
        @JvmField
        val INSTANCE = FaixaDeCategoriasTipoNulo()
    }
}
