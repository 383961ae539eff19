/*
 * A function object that takes a Cartao, and each call passes fourteen captured values plus that
 * Cartao, placed last, to cartaoAction.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * sync and conta may be null here, unlike the non-null values captured by MainActivityLambda11 and
 * MainActivityLambda7.
 */
class MainActivityLambda12(
    private val estadoA: MutableState<Cartao?>,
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
    private val estadoG: MutableState<Tela?>,
)  : (Cartao) -> Unit {
    /**
     * estadoA and estadoB have the same type, so swapping them would still compile but change
     * which holder the callee updates.
     */
    override fun invoke(p1: Cartao) = cartaoAction(estadoA, estadoB, player, sync, conta, sessao, modoTv, estadoC, scope, estadoD, estadoE, estadoF, estadoLista, estadoG, p1)
}
