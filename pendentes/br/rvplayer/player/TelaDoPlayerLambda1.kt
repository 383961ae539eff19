/*
 * Bundles fourteen captured values into a zero-argument function object whose invoke passes them,
 * in declared order, to telaDoPlayerAcao and returns that call's result. The state fields use star
 * projections, so this class does not fix the type they hold.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class TelaDoPlayerLambda1(
    private val cartao: Cartao,
    private val nomeSerieAtual: MutableState<*>,
    private val episodiosDaSerie: MutableState<*>,
    private val player: PlayerViewModel,
    private val sync: SyncClient,
    private val conta: Conta,
    private val sessao: SessaoViewModel,
    private val naSala: Boolean,
    private val tela: MutableState<*>,
    private val escopo: CoroutineScope,
    private val telaOcupada: MutableState<*>,
    private val aposTelaLivre: MutableState<*>,
    private val esperandoTela: MutableState<*>,
    private val estado: State<*>,
) : Function0<Any?> {
    /**
     * Each call forwards the same captured objects, so the state holders are shared with whoever
     * built this instance, and it keeps no state of its own.
     */
    override fun invoke(): Any? = telaDoPlayerAcao(cartao, nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado)
}
