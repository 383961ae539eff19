/*
 * Draws one season entry of a lazy list through PilulaEscura, with a label, an active flag and a
 * selection callback. The entry is active when its season number equals the shared temporadaState
 * value, and selecting it writes that number back to the state.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/**
 * Item de temporada do seletor.
 */
class ListaDeEpisodiosTemporadaItem(
  private val items: List<Int>,
  private val temporadaState: MutableState<Int>,
) {
  @Composable
  operator fun invoke(
    lazyItemScope: LazyItemScope,
    index: Int,
  ) {
    val temporada: Int = items[index]
    val rotulo: String = "Temporada $temporada"
    val ativo: Boolean = temporada == temporadaState.value
    // Remembered per state and season, so the callback is reused across recompositions.
    val aoSelecionar: () -> Unit =
      remember(temporadaState, temporada) {
        { temporadaState.value = temporada }
      }
    PilulaEscura(
      rotulo,
      ativo,
      aoSelecionar,
    )
  }
}
