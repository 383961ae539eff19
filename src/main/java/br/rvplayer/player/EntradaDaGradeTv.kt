package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.focus.FocusRequester

/**
 * Controla a primeira entrada do foco na grade de TV.
 */
class EntradaDaGradeTv {
    val alvo = FocusRequester()
    /**
     * Compose state, so readers recompose when it changes. Starts false.
     */
    var pronta by mutableStateOf(false)
}
