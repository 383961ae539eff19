/*
 * A no-argument function object that forwards fourteen captured values to transicaoAction, and the
 * two Aba values, the Activity and the TransicaoDoPlayer may each be null.
 */
package br.rvplayer.player

import android.app.Activity
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * primeiraVez and modoTv are frozen when the object is built, so a later change needs a new
 * instance to reach transicaoAction.
 */
class MainActivityLambda33(
    private val abaAtual: Aba?,
    private val abaAnterior: Aba?,
    private val activity: Activity?,
    private val estado: MutableState<Int?>,
    private val estadoB: MutableState<Boolean?>,
    private val estadoC: MutableState<Tela?>,
    private val transicao: TransicaoDoPlayer?,
    private val modoTv: Boolean,
    private val player: PlayerViewModel,
    private val scope: CoroutineScope,
    private val primeiraVez: Boolean,
    private val sync: SyncClient,
    private val estadoD: MutableState<Cartao?>,
    private val estadoE: MutableState<Cartao?>,
)  : () -> Unit {
    /**
     * estadoD and estadoE have the same type, so their order matters.
     */
    override fun invoke() = transicaoAction(abaAtual, abaAnterior, activity, estado, estadoB, estadoC, transicao, modoTv, player, scope, primeiraVez, sync, estadoD, estadoE)
}
