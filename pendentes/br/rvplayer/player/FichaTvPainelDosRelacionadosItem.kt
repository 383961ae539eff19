package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Uma fileira de relacionados: título da seção e, abaixo, uma linha horizontal de cartões.
 */
internal class FichaTvPainelDosRelacionadosItem(
    private val items: List<SecaoDaFicha>,
    private val aoFechar: () -> Unit,
    private val aoAbrir: (TrailSelecionado) -> Unit,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, i: Int) {
        // i must be a valid index into items, otherwise this throws IndexOutOfBoundsException.
        val fileira = items[i]
        Column {
            Text(fileira.titulo, style = Tipo.corpo.copy(fontSize = 16.sp, fontWeight = FontWeight.SemiBold))
            // Keyed on the section and both callbacks, so the row content is rebuilt only when one
            // of them changes, not on every recomposition of this item.
            val linha = remember(fileira, aoFechar, aoAbrir) { FichaTvPainelRelacionadosLinha(fileira, aoFechar, aoAbrir) }
            LazyRow(
                modifier = Modifier.faixaTv(),
                contentPadding = PaddingValues(start = 8.dp, top = 12.dp, end = 24.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                content = linha,
            )
        }
    }
}
