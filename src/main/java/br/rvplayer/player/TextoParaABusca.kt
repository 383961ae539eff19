package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Texto pendente, guardado até a busca usá-lo. */
object TextoParaABusca {
    /**
     * Compose state, so readers recompose when it is set. Null means nothing is pending.
     */
    var pendente by mutableStateOf<String?>(null)
}
