/*
 * Wraps a call to previaComContexto as a function object taking a Context, capturing the other
 * five arguments at construction.
 */
package br.rvplayer.player

import android.content.Context
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State

class PreviaComContextoLambda(private val texto: String, private val primeiraOpcao: Boolean, private val segundaOpcao: Boolean, private val estadoMutavel: MutableState<Boolean>, private val estadoLido: State<Boolean>) : (Context) -> Any? {
    /**
     * Each invocation forwards the stored values plus the given Context and returns
     * previaComContexto's result unchanged.
     */
    override fun invoke(contexto: Context): Any? = previaComContexto(texto, primeiraOpcao, segundaOpcao, estadoMutavel, estadoLido, contexto)
}
