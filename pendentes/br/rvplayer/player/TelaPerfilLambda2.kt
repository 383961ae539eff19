/*
 * Shows the profile editing page for the session. The body holds no state and only forwards
 * sessao.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaPerfilLambda2(
    private val sessao: SessaoViewModel,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, `$changed`: Int) {
        // The && short-circuits, so composer.skipping is read only when the low two bits of
        // $changed equal 2. Otherwise the body runs.
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1983194219, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:115)")
            }
            PaginaEditarPerfil(sessao = sessao)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
