package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

// Pílula de uma temporada: marcada se for a atual; ao tocar, passa a ser a atual.
@Suppress("ParamsCanBeObject")
class ItemTemporadaPilula(
    private val items: List<Int>,
    private val temporada: MutableState<Int>,
) {
    @Composable
    operator fun invoke(escopo: LazyItemScope, indice: Int) {
        val temp = items[indice]
        val nomeDaTemporada = "Temporada $temp"
        // The pill is marked by comparing season numbers, so repeated numbers in items would mark
        // several pills at once.
        Pilula(nomeDaTemporada, temp == temporada.value) { temporada.value = temp }
    }
}
