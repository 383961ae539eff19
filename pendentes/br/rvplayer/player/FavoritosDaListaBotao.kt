/*
 * Round button that toggles the card's key among the session's favorites; the toggle lambda is
 * rebuilt only when session or card changes.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
private fun FavoritosDaListaBotao(sessao: SessaoViewModel, cartao: Cartao) {
    val alternar = remember(sessao, cartao) { { sessao.alternarFavorito(cartao.chave) } }
    BotaoRedondo(onClick = alternar, icone = ComposableSingletonsSuaListaKt.lambda_1)
}
