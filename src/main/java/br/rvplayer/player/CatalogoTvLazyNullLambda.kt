/*
 * A one-argument function that returns null for whatever argument it receives.
 */
package br.rvplayer.player

import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Lambda

object CatalogoTvLazyNullLambda : Lambda<Nothing?>(1), Function1<Any?, Nothing?> {
    override fun invoke(index: Any?): Nothing? = null
}
