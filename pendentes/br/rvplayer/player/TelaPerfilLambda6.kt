/*
 * Shows the appearance page for the session, with no state or callbacks of its own.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaPerfilLambda6(
    private val sessao: SessaoViewModel,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, `$changed`: Int) {
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                // The key and text given to traceEventStart only label the trace section, and
                // traceEventEnd below closes it on the same path.
                traceEventStart(243382234, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:137)")
            }
            PaginaAparencia(sessao = sessao)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
