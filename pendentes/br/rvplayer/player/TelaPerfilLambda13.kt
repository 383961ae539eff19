/*
 * Shows the about page and sends its back action to the TECLAS page by writing the shared page
 * state.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaPerfilLambda13(
    private val paginaDelegate: androidx.compose.runtime.MutableState<PaginaPerfil>,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, `$changed`: Int) {
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1158870912, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:199)")
            }
            // Writing paginaDelegate.value instead of calling a back callback makes the readers of
            // that state recompose onto TECLAS.
            PaginaSobre(aoVoltar = { paginaDelegate.value = PaginaPerfil.TECLAS })
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
