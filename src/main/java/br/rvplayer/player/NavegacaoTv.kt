package br.rvplayer.player

import androidx.compose.runtime.mutableIntStateOf

/**
 * Estado observável com que a TV é avisada de que deve ir para a Busca.
 */
object NavegacaoTv {
    private val irParaBuscaEstado = mutableIntStateOf(0)
    /**
     * Writing the current value again notifies no one; change the number to signal again.
     */
    var irParaBusca: Int
        get() = irParaBuscaEstado.intValue
        set(value) { irParaBuscaEstado.intValue = value }
}
