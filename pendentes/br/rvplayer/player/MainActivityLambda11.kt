/*
 * Bundles fifteen captured values into a no-argument function object, and every call forwards them
 * unchanged to historicoAction.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/**
 * ativo and modoTv are fixed when the object is built. The MutableState and State fields are
 * shared references, so the callee sees their current values.
 */
class MainActivityLambda11(
    private val historico: ItemHistorico,
    private val ativo: Boolean,
    private val scope: CoroutineScope,
    private val estado: MutableState<EstadoHistorico>,
    private val conta: Conta,
    private val estadoDialogo: MutableState<ItemHistorico?>,
    private val player: PlayerViewModel,
    private val sync: SyncClient,
    private val sessao: SessaoViewModel,
    private val modoTv: Boolean,
    private val estadoCartao: MutableState<Cartao?>,
    private val estadoNoAr: MutableState<NoAr?>,
    private val estadoSelecao: MutableState<Set<Cartao>>,
    private val estadoTela: MutableState<Tela?>,
    private val estadoLista: State<ListaAtual?>,
)  : () -> Unit {
    /**
     * The argument order must match historicoAction's parameter order exactly.
     */
    override fun invoke() = historicoAction(historico, ativo, scope, estado, conta, estadoDialogo, player, sync, sessao, modoTv, estadoCartao, estadoNoAr, estadoSelecao, estadoTela, estadoLista)
}
