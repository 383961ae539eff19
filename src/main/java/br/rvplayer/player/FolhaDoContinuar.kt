/*
 * Shows a sheet for one history item with its title, a caption and three buttons. A button only
 * records its callback, and that callback runs just before aoFechar when the sheet's close handler
 * fires. legendaDoContinuar builds the caption by joining an optional episode label and a progress
 * text with a middle dot.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// The "continue watching" sheet: its legend text and its action buttons.
@Composable
fun FolhaDoContinuar(
    item: ItemHistorico,
    aoRecomecar: () -> Unit,
    aoVerPagina: () -> Unit,
    aoLimpar: () -> Unit,
    aoFechar: () -> Unit,
) {
    // The chosen action only runs once the sheet is closing.
    var escolhida by remember { mutableStateOf<(() -> Unit)?>(null) }
    // escolhida is read when fechar runs, not when it is remembered, so the latest pick is used.
    // If nothing was picked, only aoFechar runs.
    val fechar = remember(aoFechar) { { escolhida?.invoke(); aoFechar() } }
    Folha(aoFechar = fechar, fecharAgora = escolhida != null) {
        Text(
            item.serieNome.ifEmpty { item.titulo },
            style = Tipo.titulo.copy(fontSize = 17.sp.tamanhoTv(18.sp)),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis
        )

        Spacer(Modifier.height(4.dp))
        Text(legendaDoContinuar(item), style = Tipo.miudo)

        Spacer(Modifier.height(18.dp))
        BotaoVazado(if (item.tipo == "series") "Ver página e episódios" else "Ver página", { escolhida = aoVerPagina })
        Spacer(Modifier.height(10.dp))
        BotaoVazado("Recomeçar", { escolhida = aoRecomecar })
        Spacer(Modifier.height(10.dp))
        BotaoVazado("Limpar do histórico", { escolhida = aoLimpar })
    }
}

fun legendaDoContinuar(item: ItemHistorico): String {
    val partes = mutableListOf<String>()
    // A temporada of zero or less skips the episode label, leaving only the progress part.
    if (item.temporada > 0) {
        partes.add(rotuloDeEpisodio(item.temporada, item.numero))
    }
    // With no known duration there is no remaining time to show. For example, temporada 0 and
    // duracaoMs 0 give just "em andamento".
    partes.add(if (item.duracaoMs > 0) item.restante else "em andamento")
    return partes.joinToString(" · ")
}
