/*
 * Draws the header of the parental-control category list. It shows a gap and a section title. When
 * sugeridas is non-empty, it adds a button that locks all suggested categories at once, with a
 * note below it. The type selector comes last and writes the chosen type into tipoDelegate.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class PaginaControleParentalCabecalho(
    private val sugeridas: List<String>,
    private val sessao: SessaoViewModel,
    private val doPainel: Map<String, List<Categoria>>,
    private val tipoDelegate: MutableState<TipoDeCategoria>
) {
    /**
     * @param item the scope for this item.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Spacer(Modifier.height(22.dp))
        Secao("Categorias com cadeado")
        // The button and its note appear only when there are suggestions. For example, three
        // suggested names give the label "Trancar as que parecem adultas (3)".
        if (sugeridas.isNotEmpty()) {
            // One tap hands the whole sugeridas list to bloquearCategorias.
            BotaoVazado(
                "Trancar as que parecem adultas (${sugeridas.size})",
                { sessao.bloquearCategorias(sugeridas) }
            )
            Text(
                text = "Pelo nome, como adulto e +18. Confira a lista.",
                modifier = Modifier.padding(start = 4.dp, top = 6.dp, bottom = 10.dp),
                style = Tipo.miudo
            )
        }
        val tipo = tipoDelegate.value
        SeletorDeTipo(
            tipo,
            (doPainel["live"] ?: emptyList()).isNotEmpty(),
            { tipoDelegate.value = it }
        )
        Spacer(Modifier.height(8.dp))
    }
}
