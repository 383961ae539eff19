package br.rvplayer.player

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

// Conteúdo de cada item da lista de seções da ficha da série.
internal class FolhaSerieItemContent(
    private val items: List<SecaoDaFicha>,
    private val aoAbrirRelacionado: (Cartao) -> Unit
) {
    /**
     * index must lie in 0 until items.size, otherwise items[index] throws
     * IndexOutOfBoundsException.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        val ficha = items[index]
        SecaoDaFichaLinha(ficha, aoAbrirRelacionado)
    }
}
