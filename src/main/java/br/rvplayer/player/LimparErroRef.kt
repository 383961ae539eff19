/*
 * Adapts a SessaoViewModel into a no-argument callback that runs limparErro on that instance each
 * time it is invoked.
 */
package br.rvplayer.player

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to SessaoViewModel.limparErro.
@Suppress("ClassName")
internal class LimparErroRef(receptor: Any) : FunctionReferenceImpl(
    0, receptor, SessaoViewModel::class.java, "limparErro", "limparErro()V", 0
), Function0<Any?> {
    /**
     * A receptor that is not a SessaoViewModel throws ClassCastException here.
     */
    override fun invoke() = (receiver as SessaoViewModel).limparErro()
}
