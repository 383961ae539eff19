/*
 * A no-argument function object that binds one Cartao, and each call forwards it first, followed
 * by thirteen captured values, to cartaoConfirm.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * It holds the same kinds of state as MainActivityLambda12 except the Tela? holder, with the
 * Cartao fixed instead of passed per call.
 */
class MainActivityLambda27(
    private val cartao: Cartao,
    private val estado: MutableState<Cartao?>,
    private val estadoB: MutableState<Cartao?>,
    private val player: PlayerViewModel,
    private val sync: SyncClient?,
    private val conta: Conta?,
    private val sessao: SessaoViewModel,
    private val modoTv: Boolean,
    private val estadoC: MutableState<List<String>?>,
    private val scope: CoroutineScope,
    private val estadoD: MutableState<Set<Cartao>>,
    private val estadoE: MutableState<ItemHistorico?>,
    private val estadoF: MutableState<NoAr?>,
    private val estadoLista: State<ListaAtual?>,
)  : () -> Unit {
    /**
     * estado and estadoB are both MutableState<Cartao?>, so their order decides which one the
     * callee gets in each position.
     */
    override fun invoke() = cartaoConfirm(cartao, estado, estadoB, player, sync, conta, sessao, modoTv, estadoC, scope, estadoD, estadoE, estadoF, estadoLista)
}
