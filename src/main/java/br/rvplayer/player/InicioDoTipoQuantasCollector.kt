package br.rvplayer.player

import androidx.compose.runtime.MutableIntState
import kotlinx.coroutines.flow.FlowCollector

/** Quando o fluxo avisa que a lista chegou perto do fim, libera mais seis
 *  categorias da aba, enquanto ainda houver categorias não mostradas. */
private class InicioDoTipoQuantasCollector(
    private val categoriasDaAba: List<Selecao>,
    private val quantas: MutableIntState,
) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        // A false value does nothing. The count can end up to five past the size, for example 9 of
        // 10 becomes 15.
        if (value && quantas.intValue < categoriasDaAba.size) {
            quantas.intValue += 6
        }
    }
}
