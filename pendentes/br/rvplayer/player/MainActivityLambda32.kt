/*
 * A function object that takes a Cartao and a NoAr per call, and appends both, in that order,
 * after fourteen captured values when it calls cartaoNoArAction.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * modoTv is a fixed flag, and the other fields are shared holders, so each call sees whatever
 * those holders contain at that moment.
 */
class MainActivityLambda32(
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
    private val estadoG: MutableState<Tela?>,
)  : (Cartao, NoAr) -> Unit {
    override fun invoke(
        p1: Cartao,
        p2: NoAr,
    ) = cartaoNoArAction(modoTv, sessao, estado, estadoB, player, sync, conta, estadoC, scope, estadoD, estadoE, estadoF, estadoLista, estadoG, p1, p2)
}
