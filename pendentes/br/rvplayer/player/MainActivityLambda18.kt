/*
 * A no-argument function object that fixes one Cartao and one NoAr when it is built, and forwards
 * them with thirteen shared values to noArAction.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * MainActivityLambda32 receives the Cartao and NoAr on each call, but this class binds them once,
 * so a different pair needs a new instance.
 */
class MainActivityLambda18(
    private val cartao: Cartao,
    private val noAr: NoAr,
    private val modoTv: Boolean,
    private val sessao: SessaoViewModel,
    private val estado: MutableState<Cartao?>,
    private val estadoB: MutableState<Cartao?>,
    private val player: PlayerViewModel,
    private val sync: SyncClient?,
    private val conta: Conta?,
    private val estadoC: MutableState<List<String>?>,
    private val scope: CoroutineScope,
    private val estadoD: MutableState<Set<Cartao>>,
    private val estadoE: MutableState<ItemHistorico?>,
    private val estadoF: MutableState<NoAr?>,
    private val estadoLista: State<ListaAtual?>,
)  : () -> Unit {
    override fun invoke() = noArAction(cartao, noAr, modoTv, sessao, estado, estadoB, player, sync, conta, estadoC, scope, estadoD, estadoE, estadoF, estadoLista)
}
