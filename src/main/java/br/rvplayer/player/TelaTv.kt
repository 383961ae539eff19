package br.rvplayer.player

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** Se o app roda como TV (a MainActivity decide ao compor) e o tamanho da interface na TV. */
object TelaTv {
    var ativa: Boolean = false

    /** Escala a densidade da tela inteira na TV; ver [TamanhoTv]. */
    var tamanho: TamanhoTv by mutableStateOf(TamanhoTv.PADRAO)
}
