/*
 * DisposableEffect cleanup that unregisters one focus requester from an area's alvos map by id.
 */
package br.rvplayer.player

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.ui.focus.FocusRequester

class FocoTvDescarte(
    private val area: FocoDeAreaTv?,
    private val id: String,
    private val alvo: FocusRequester,
) : DisposableEffectResult {
    override fun dispose() {
        // Identity check keeps the entry if another requester has since taken this id.
        if (area?.alvos?.get(id) === alvo) area.alvos.remove(id)
    }
}
