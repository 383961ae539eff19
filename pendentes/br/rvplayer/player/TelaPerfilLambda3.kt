/*
 * Shows the settings page and lets it switch the profile screen to another page. The chosen
 * PaginaPerfil lives in the MutableState paginaDelegate, which other bodies such as the about page
 * also write, so navigating is a plain state write.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

internal class TelaPerfilLambda3(
    private val sessao: SessaoViewModel,
    private val estado: EstadoSala,
    private val paginaDelegate: androidx.compose.runtime.MutableState<PaginaPerfil>,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, `$changed`: Int) {
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(180107990, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:119)")
            }
            // abrirPagina stores the requested page as it is given, with no check against the page
            // currently shown.
            PaginaConfiguracoes(sessao = sessao, estado = estado, abrirPagina = { paginaDelegate.value = it })
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
