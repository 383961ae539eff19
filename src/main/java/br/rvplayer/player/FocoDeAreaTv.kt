/*
 * Tracks focus for a TV screen area: requesters registered by id in alvos, with chave as
 * observable Compose state naming the remembered id.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester

class FocoDeAreaTv(
    val chave: MutableState<String?> = mutableStateOf(null)
) {
    val alvos = mutableMapOf<String, FocusRequester>()
    var atual: FocusRequester? = null
    var idAtual: String? = null
    var aRestaurar: FocusRequester? = null
    var entrada: FocusRequester? = null

    /**
     * Null when chave is null or its id has no registered requester.
     */
    val ultimo: FocusRequester?
        get() = chave.value?.let(alvos::get)

}
