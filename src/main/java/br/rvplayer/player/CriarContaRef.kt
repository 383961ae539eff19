/*
 * Adapts a SessaoViewModel into a (String, String) callback, with arity 2 and a signature string
 * that describe criarConta.
 */
package br.rvplayer.player

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to SessaoViewModel.criarConta.
@Suppress("ClassName")
internal class CriarContaRef(receptor: Any) : FunctionReferenceImpl(
    2, receptor, SessaoViewModel::class.java, "criarConta", "criarConta(Ljava/lang/String;Ljava/lang/String;)V", 0
), Function2<String, String, Any?> {
    /**
     * The receiver is cast on each call, so a receptor of another type fails only here, with
     * ClassCastException.
     */
    override fun invoke(p1: String, p2: String) = (receiver as SessaoViewModel).criarConta(p1, p2)
}
