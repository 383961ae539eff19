/*
 * Draws the header above the category list. It shows a hint line and then the type selector, with
 * fixed gaps around it. Choosing a type in the selector writes it straight into tipoDelegate,
 * which is the state the header reads back on its next draw.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.foundation.layout.Spacer
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PaginaCategoriasCabecalho(
    private val doPainel: Map<String, List<Categoria>>,
    private val tipoDelegate: MutableState<TipoDeCategoria>
) {
    /**
     * @param item the scope for this item.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Text(text = "Esconda o que não quer ver e fixe as favoritas no topo.", style = Tipo.apoio)
        Spacer(Modifier.height(14.dp))
        val tipo = tipoDelegate.value
        SeletorDeTipo(
            tipo,
            (doPainel["live"] ?: emptyList()).isNotEmpty(),
            { tipoDelegate.value = it }
        )
        Spacer(Modifier.height(10.dp))
    }
}
