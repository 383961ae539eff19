/*
 * Shows the categories page for the session, together with a map from String keys to lists of
 * Categoria.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaPerfilLambda4(
    private val sessao: SessaoViewModel,
    categoriasDoPainel: Map<String, List<Categoria>>,
) : Function2<Composer?, Int, Unit> {
    /**
     * The map is kept in a private field, so every invocation passes the same map captured at
     * construction. This class only reads it.
     */
    private val categoriasDoPainel: Map<String, List<Categoria>> = categoriasDoPainel

    override fun invoke(composer: Composer?, `$changed`: Int) {
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1951557097, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:125)")
            }
            PaginaCategorias(sessao = sessao, categoriasDoPainel = categoriasDoPainel)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
