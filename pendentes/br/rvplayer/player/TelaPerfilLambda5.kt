/*
 * Shows the parental control page for the session and passes it the same kind of
 * String-to-category-list map that the categories page receives.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaPerfilLambda5(
    private val sessao: SessaoViewModel,
    categoriasDoPainel: Map<String, List<Categoria>>,
) : Function2<Composer?, Int, Unit> {
    /**
     * The map is captured once at construction, so a new map reaches this page only when a new
     * instance of this body is created.
     */
    private val categoriasDoPainel: Map<String, List<Categoria>> = categoriasDoPainel

    override fun invoke(composer: Composer?, `$changed`: Int) {
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(211745112, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:129)")
            }
            PaginaControleParental(sessao = sessao, categoriasDoPainel = categoriasDoPainel)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
