/*
 * A one-argument function object that ignores its argument and returns null.
 */
package br.rvplayer.player

import kotlin.jvm.internal.Lambda

object ItensFaixasTipoNulo : Lambda<Any?>(1), (Any?) -> Any? {
    override operator fun invoke(it: Any?) = null
}
