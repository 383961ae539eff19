/*
 * Opens a movie card from its stored position. It reads the saved position under the "movie" kind
 * and the card id, clears the series context, then passes the card, turned into content, to
 * appProntoAbrir with the shared screen and room state.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Assiste um filme direto, retomando da posição salva. */
private suspend fun assistirDireto(
    sessao: SessaoViewModel, cartao: Cartao, nomeSerieAtual: MutableState<String?>,
    episodiosDaSerie: MutableState<List<Episodio>>,
    player: PlayerViewModel, sync: SyncClient, conta: Conta, naSala: Boolean,
    tela: MutableState<Tela>, escopo: CoroutineScope,
    telaOcupada: MutableState<TelaOcupada?>, aposTelaLivre: MutableState<(() -> Unit)?>, esperandoTela: MutableState<Boolean>,
    estado: State<EstadoSala>,
) {
    val posInicial = sessao.posicaoSalva("movie", cartao.id)
    // Resetting both series states first means no name or episode list from an earlier title stays
    // in these shared holders.
    nomeSerieAtual.value = null
    episodiosDaSerie.value = emptyList()
    appProntoAbrir(player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado, cartao.paraConteudo(), posInicial, false)
}
