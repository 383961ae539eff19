/*
 * Shows the playback settings page for the session, with no state or callbacks of its own.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaPerfilLambda7(
    private val sessao: SessaoViewModel,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, `$changed`: Int) {
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1888282853, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:141)")
            }
            // sessao is the only input, so any playback change this page makes must go through the
            // session object.
            PaginaReproducao(sessao = sessao)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
