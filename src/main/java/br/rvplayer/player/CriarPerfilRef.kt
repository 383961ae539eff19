/*
 * Adapts a SessaoViewModel into a one-String callback, with arity 1 and a signature string that
 * describe criarPerfil.
 */
package br.rvplayer.player

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to SessaoViewModel.criarPerfil.
@Suppress("ClassName")
internal class CriarPerfilRef(receptor: Any) : FunctionReferenceImpl(
    1, receptor, SessaoViewModel::class.java, "criarPerfil", "criarPerfil(Ljava/lang/String;)V", 0
), Function1<String, Any?> {
    /**
     * The single String argument is forwarded unchanged, and the receiver is cast only when the
     * callback runs.
     */
    override fun invoke(p1: String) = (receiver as SessaoViewModel).criarPerfil(p1)
}
