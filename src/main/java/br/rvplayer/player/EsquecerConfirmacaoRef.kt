/*
 * Adapts a SessaoViewModel into a no-argument callback, with arity 0 and a "()V" signature that
 * describe esquecerConfirmacao.
 */
package br.rvplayer.player

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to SessaoViewModel.esquecerConfirmacao.
@Suppress("ClassName")
internal class EsquecerConfirmacaoRef(receptor: Any) : FunctionReferenceImpl(
    0, receptor, SessaoViewModel::class.java, "esquecerConfirmacao", "esquecerConfirmacao()V", 0
), Function0<Any?> {
    /**
     * Each invocation calls esquecerConfirmacao again on the same bound instance, and nothing is
     * cached between calls.
     */
    override fun invoke() = (receiver as SessaoViewModel).esquecerConfirmacao()
}
