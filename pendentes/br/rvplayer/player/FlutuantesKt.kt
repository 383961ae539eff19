/*
 * Keeps two composable lambdas as object-level values, so each is wrapped once by
 * composableLambdaInstance under its own fixed key and then reused.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$FlutuantesKt` {
    /**
     * The result is cast to a plain function type, an unchecked cast, so the warning is
     * suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: (Composer, Int) -> Unit =
        composableLambdaInstance(1000943249, false, `ComposableSingletons$FlutuantesKt$1`.INSTANCE)
            as (Composer, Int) -> Unit

    @Suppress("UNCHECKED_CAST")
    internal val lambda_2: (Composer, Int) -> Unit =
        composableLambdaInstance(-1155184174, false, `ComposableSingletons$FlutuantesKt$2`.INSTANCE)
            as (Composer, Int) -> Unit
}
