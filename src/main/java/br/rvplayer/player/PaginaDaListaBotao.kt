/*
 * Round close-icon button on a list page that removes the item from that list by calling
 * alternarNaLista with false for the item's key.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun PaginaDaListaBotao(
    sessao: SessaoViewModel,
    lista: ListaComItens,
    item: ItemDeLista,
) {
    // The lambda is rebuilt whenever the session, list or item changes.
    val acao = remember(
        sessao, lista,
        item,
    ) {
        {
            sessao.alternarNaLista(
                lista.id, item.chave,
                false,
            )
        }
    }
    BotaoRedondo(onClick = acao) { IconeFechar(Modifier.size(16.dp), Cores.fraco) }
}
