package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Visibilidade dos controles do player. */
object ControlesDoPlayer {
    /**
     * One shared Compose state, so every reader recomposes on change. Controls start visible.
     */
    var visiveis by mutableStateOf(true)
}
