/*
 * Wraps a keyboard action as a one-argument function: it stores the flags, callback and form state
 * holders given at construction and, when the key action fires, hands them all to acaoDoTeclado so
 * that handler can read and update the shared form state.
 */
package br.rvplayer.player

import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.runtime.MutableState

class TelasDeContaKtExternalSyntheticLambda4(
    val ativo: Boolean,
    val acao: (String) -> Unit,
    val permitido: Boolean,
    val estado: MutableState<String>,
    val ocultarSenha: MutableState<Boolean>,
    val mostrarErroAtual: MutableState<Boolean>,
    val onLoginRequested: MutableState<String?>,
    val onRegisterRequested: MutableState<String?>,
    val ultimoEstado: MutableState<String>
) : Function1<KeyboardActionScope, Unit> {
    /**
     * All nine stored values are forwarded in their declaration order, and the incoming
     * KeyboardActionScope is appended as the last argument.
     */
    override fun invoke(keyboardActionScope: KeyboardActionScope): Unit = acaoDoTeclado(this.ativo, this.acao, this.permitido, this.estado, this.ocultarSenha, this.mostrarErroAtual, this.onLoginRequested, this.onRegisterRequested, this.ultimoEstado, keyboardActionScope)
}
