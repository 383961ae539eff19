/*
 * Renders the playlist page of the profile screen from the shared SessaoViewModel and a local flag
 * for the receive sheet. A save goes through the session's callback, and both a confirmed save and
 * a received list end by calling voltar.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart

// Página da playlist: salva a conta editada e permite receber uma lista por pareamento.
internal class TelaPerfilLambda10(
    private val sessao: SessaoViewModel,
    private val voltar: () -> Unit,
) : Function2<Composer?, Int, Unit> {
    override fun invoke(composer: Composer?, `$changed`: Int) {
        // When the low two bits of $changed equal 2 and the composer may skip, the whole body is
        // skipped and the previous output stays on screen.
        if ((`$changed` and 0x3) == 0x2 && composer!!.skipping) {
            composer.skipToGroupEnd()
        } else {
            if (isTraceInProgress()) {
                traceEventStart(941157053, `$changed`, -1, "br.rvplayer.player.TelaPerfil.<anonymous>.<anonymous> (TelasDePerfil.kt:163)")
            }
            // The flag is remembered across recompositions, so the sheet stays open until one of
            // its callbacks resets it.
            var receberAberto by remember { mutableStateOf(false) }
            // Keyed on Unit, so the effect starts once when this page enters composition and is
            // not restarted on recomposition.
            LaunchedEffect(Unit) { TelaPerfilEfeito10(sessao) }
            val avisos = LocalAvisos.current
            val conta = sessao.conta
            val erroPerfil = sessao.erro
            val ocupado = sessao.ocupado
            TelaPlaylist(
                conta = conta,
                erro = erroPerfil,
                carregando = ocupado,
                aoSalvar = { nova ->
                    sessao.salvarPlaylist(nova) { ok ->
                        if (ok) {
                            // Reached only when salvarPlaylist passes true. On false, no notice is
                            // shown and the page stays open.
                            avisos.sucesso("Lista salva")
                            voltar()
                        }
                    }
                },
                aoReceberLista = { receberAberto = true },
            )
            if (receberAberto) {
                FolhaReceberLista(
                    aoReceber = { lista ->
                        sessao.receberLista(lista)
                        receberAberto = false
                        voltar()
                    },
                    aoFechar = { receberAberto = false },
                )
            }
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        }
    }
}
