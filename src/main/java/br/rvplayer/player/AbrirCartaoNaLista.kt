/*
 * Wraps the shared abrirCartao routine as a (Cartao) -> Unit function object, so a caller can hand
 * over one value instead of sixteen arguments. The constructor captures the screen's state
 * holders, view models, sync client, account and coroutine scope once. Each call forwards all of
 * them, with the chosen card last. Changes made through the MutableState holders are seen by
 * everyone else holding the same holders.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Abre o [Cartao] escolhido na lista, repassando todo o estado da tela. */
internal class AbrirCartaoNaLista(
    private val nomeSerieAtual: MutableState<String?>,
    private val episodiosDaSerie: MutableState<List<Episodio>>,
    private val player: PlayerViewModel,
    private val sync: SyncClient,
    private val conta: Conta,
    private val sessao: SessaoViewModel,
    private val naSala: Boolean,
    private val tela: MutableState<Tela>,
    private val escopo: CoroutineScope,
    private val telaOcupada: MutableState<TelaOcupada?>,
    private val aposTelaLivre: MutableState<(() -> Unit)?>,
    private val esperandoTela: MutableState<Boolean>,
    private val estado: State<EstadoSala>,
    private val filmeAberto: MutableState<Filme?>,
    private val serieAberta: MutableState<Serie?>,
    private val acaoAposPin: MutableState<(() -> Unit)?>,
) : (Cartao) -> Unit {
    /**
     * Arguments go to abrirCartao by position. aposTelaLivre and acaoAposPin have the same type,
     * so swapping them would still compile and silently mix up the two pending actions.
     */
    override fun invoke(c: Cartao) {
        abrirCartao(nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao,
            naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
            filmeAberto, serieAberta, acaoAposPin, c)
    }
}
