/*
 * Captures the same fourteen values as a zero-argument function and, when invoked, forwards them
 * unchanged and in declared order to telaDoPlayerConteudoAcao. Whatever that call returns is
 * passed back as Any?, so callers must not expect a fixed result type.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

internal class TelaDoPlayerLambda4(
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
     * No arguments are taken at call time; every input comes from construction.
     */
    override fun invoke(): Any? = telaDoPlayerConteudoAcao(cartao, nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado)
}
