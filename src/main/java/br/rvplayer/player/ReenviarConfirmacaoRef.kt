/*
 * Adapts a SessaoViewModel into a no-argument callback, with arity 0 and a "()V" signature that
 * describe reenviarConfirmacao.
 */
package br.rvplayer.player

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to SessaoViewModel.reenviarConfirmacao.
@Suppress("ClassName")
internal class ReenviarConfirmacaoRef(receptor: Any) : FunctionReferenceImpl(
    0, receptor, SessaoViewModel::class.java, "reenviarConfirmacao", "reenviarConfirmacao()V", 0
), Function0<Any?> {
    /**
     * Each call triggers reenviarConfirmacao afresh on the bound instance, so two invocations mean
     * two calls.
     */
    override fun invoke() = (receiver as SessaoViewModel).reenviarConfirmacao()
}
