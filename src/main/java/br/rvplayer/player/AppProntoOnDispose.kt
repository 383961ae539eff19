/*
 * Ends a Compose disposable effect by detaching the captured observer from its owner's lifecycle,
 * so it stops receiving events.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

private class AppProntoOnDispose(
    private val donoDoCiclo: LifecycleOwner,
    private val observador: LifecycleEventObserver,
) : DisposableEffectResult {
    override fun dispose() {
        donoDoCiclo.lifecycle.removeObserver(observador)
    }
}
