package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun PaginaDaListaBotao(
    sessao: SessaoViewModel,
    lista: ListaComItens,
    item: ItemDeLista,
) {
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
    BotaoRedondo(onClick = acao, icone = ComposableSingletonsSuaListaKt.lambda_4)
}
