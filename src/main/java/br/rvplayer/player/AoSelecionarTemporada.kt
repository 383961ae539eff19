package br.rvplayer.player

import androidx.compose.runtime.MutableState

// Torna a temporada dada a atual.
private class AoSelecionarTemporada(
    private val temporada: Int,
    private val temporadaEstado: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        // Does the same write as the pill tap in ItemTemporadaPilula.
        temporadaEstado.value = temporada
    }
}
