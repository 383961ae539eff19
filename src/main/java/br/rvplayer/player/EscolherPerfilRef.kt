/*
 * Adapts a SessaoViewModel into a callback that takes a Perfil and hands it straight to
 * escolherPerfil on that instance.
 */
package br.rvplayer.player

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to SessaoViewModel.escolherPerfil.
@Suppress("ClassName")
internal class EscolherPerfilRef(receptor: Any) : FunctionReferenceImpl(
    1, receptor, SessaoViewModel::class.java, "escolherPerfil", "escolherPerfil(Lbr/rvplayer/player/Perfil;)V", 0
), Function1<Perfil, Any?> {
    /**
     * Because the descriptor ends in V, callers of this callback get Unit back.
     */
    override fun invoke(p1: Perfil) = (receiver as SessaoViewModel).escolherPerfil(p1)
}
