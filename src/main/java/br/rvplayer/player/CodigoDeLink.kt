package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/**
 * Tudo que um link de fora é capaz de trazer para a tela.
 */
class CodigoDeLink {
    /**
     * These are Compose state, so readers recompose when either is set.
     */
    var valor: PedidoDeLiberacao? by mutableStateOf(null)
    var sala: ConviteDaSala? by mutableStateOf(null)
}
