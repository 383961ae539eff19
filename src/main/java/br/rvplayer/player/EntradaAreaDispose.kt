/*
 * Disposal hook that unregisters a focus requester as an area's entry point.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusRequester

private class EntradaAreaDispose(
    private val area: FocoDeAreaTv,
    private val alvo: FocusRequester,
) : DisposableEffectResult {
    override fun dispose() {
        // Compares by identity, so an entry set later by another requester is kept.
        if (area.entrada === alvo) area.entrada = null
    }
}
