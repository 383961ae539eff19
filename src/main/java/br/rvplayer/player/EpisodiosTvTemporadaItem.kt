/*
 * Renders one season entry labelled "Temporada" plus its number. It is marked selected when that
 * number equals the shared MutableIntState.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

class EpisodiosTvTemporadaItem(
    private val items: List<Int>,
    private val temporada: MutableIntState
) {
    @Composable
    operator fun invoke(
        scope: LazyItemScope,
        i: Int
    ) {
        val numero = items[i]
        val rotulo = "Temporada $numero"
        val selecionada = numero == temporada.intValue
        // MudarTemporada is rebuilt only when the state or the number changes.
        val acao = remember(temporada, numero) {
            MudarTemporada(numero, temporada)
        }
        ItemDeTemporadaTv(rotulo, selecionada, acao)
    }
}
