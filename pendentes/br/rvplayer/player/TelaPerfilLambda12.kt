/*
 * Composable body that shows the updates page for the given session, with no local state or
 * callbacks of its own.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaPerfilLambda12(
    private val sessao: SessaoViewModel,
) : Function2<Composer?, Int, Unit> {
    /**
     * traceEventStart and traceEventEnd run only while a trace is in progress, and they bracket
     * the page call as one pair.
     */
    override fun invoke(composer: Composer?, `$changed`: Int) {
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(972794175, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:195)")
            }
            PaginaAtualizacoes(sessao = sessao)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
