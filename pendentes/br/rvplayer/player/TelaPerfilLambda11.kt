/*
 * Shows the room page inside the profile screen. It passes through the room state, the membership
 * flag, the session's sync object and the caller's enter and return-to-video callbacks.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Página da sala; ao sair da sala também volta.
internal class TelaPerfilLambda11(
    private val estado: EstadoSala,
    private val naSala: Boolean,
    private val sessao: SessaoViewModel,
    private val aoEntrarEmSala: () -> Unit,
    private val aoVoltarAoVideo: () -> Unit,
    private val aoSairDaSala: () -> Unit,
    private val voltar: () -> Unit,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, `$changed`: Int) {
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(-1190508034, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:183)")
            }
            // nomeDispositivo is null when the session has no profile. The exit callback runs
            // aoSairDaSala first and then voltar, so leaving the room also leaves this page.
            PaginaSala(
                estado = estado,
                naSala = naSala,
                nomeDispositivo = sessao.perfil?.nome,
                sync = sessao.sync,
                aoEntrarEmSala = aoEntrarEmSala,
                aoVoltarAoVideo = aoVoltarAoVideo,
                aoSairDaSala = { aoSairDaSala(); voltar() },
            )
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
