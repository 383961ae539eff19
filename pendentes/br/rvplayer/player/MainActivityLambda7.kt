/*
 * A function object that takes an ItemHistorico per call, and forwards fifteen captured values,
 * then that item, to historicoItemAction.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * conta and sync are non-null here, while MainActivityLambda12, 18, 27 and 32 capture nullable
 * versions.
 */
class MainActivityLambda7(
    private val catalogo: EstadoCatalogo,
    private val scope: CoroutineScope,
    private val estado: MutableState<Cartao?>,
    private val conta: Conta,
    private val estadoB: MutableState<Cartao?>,
    private val player: PlayerViewModel,
    private val sync: SyncClient,
    private val sessao: SessaoViewModel,
    private val modoTv: Boolean,
    private val estadoC: MutableState<List<String>?>,
    private val estadoD: MutableState<Set<Cartao>>,
    private val estadoE: MutableState<ItemHistorico?>,
    private val estadoF: MutableState<NoAr?>,
    private val estadoLista: State<ListaAtual?>,
    private val estadoG: MutableState<Tela?>,
)  : (ItemHistorico) -> Unit {
    /**
     * estado and estadoB are both MutableState<Cartao?>, so swapping them would still compile.
     */
    override fun invoke(p1: ItemHistorico) = historicoItemAction(catalogo, scope, estado, conta, estadoB, player, sync, sessao, modoTv, estadoC, estadoD, estadoE, estadoF, estadoLista, estadoG, p1)
}
