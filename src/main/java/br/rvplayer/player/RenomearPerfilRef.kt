/*
 * Adapts a SessaoViewModel into a three-argument callback that takes a Perfil, a new name and a
 * Boolean continuation, all forwarded to renomearPerfil.
 */
package br.rvplayer.player

import kotlin.jvm.internal.FunctionReferenceImpl

// Bound reference to SessaoViewModel.renomearPerfil.
@Suppress("ClassName")
internal class RenomearPerfilRef(receptor: Any) : FunctionReferenceImpl(
    3,
    receptor,
    SessaoViewModel::class.java,
    "renomearPerfil",
    "renomearPerfil(Lbr/rvplayer/player/Perfil;Ljava/lang/String;Lkotlin/jvm/functions/Function1;)V",
    0
), Function3<Perfil, String, (Boolean) -> Unit, Any?> {
    /**
     * The (Boolean) -> Unit argument appears as Function1 in the signature string and is passed on
     * unchanged, so when or whether it runs is up to renomearPerfil.
     */
    override fun invoke(p1: Perfil, p2: String, p3: (Boolean) -> Unit) =
        (receiver as SessaoViewModel).renomearPerfil(p1, p2, p3)
}
