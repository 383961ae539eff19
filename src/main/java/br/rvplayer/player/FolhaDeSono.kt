/*
 * Renders the sleep-timer choices and reports the user's pick through callbacks, keeping no state
 * of its own. The caller passes the current minutes and the end-of-episode flag, and recomposes
 * after aoProgramar, aoProgramarNoFim or aoCancelar. On TV each row is an OpcaoDeSono, which runs
 * the chosen callback and then aoFechar. On other devices the pills leave the sheet open, and only
 * the cancel and Pronto buttons close it.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Sleep-timer sheet of the player screen: on TV a side panel with a list of options,
// elsewhere a sheet with pills and buttons to schedule or cancel the pause.
@Composable
fun FolhaDeSono(
    minutos: Int,
    noFimDoEpisodio: Boolean,
    ehSerie: Boolean,
    aoProgramar: (Int) -> Unit,
    aoProgramarNoFim: () -> Unit,
    aoCancelar: () -> Unit,
    aoFechar: () -> Unit,
) {
    // The TV branch ends in return, so Folha below is composed only off TV.
    if (LocalEhTv.current) {
        PainelLateralTv(aberto = true, aoFechar = aoFechar) {
            Text("Timer de sono", style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold))
            Spacer(Modifier.height(6.dp))
            // End-of-episode takes precedence over a minute count, so the summary never mentions
            // both.
            val resumo = when {
                noFimDoEpisodio -> "Pausa quando este episódio acabar."
                minutos > 0 -> "Pausa em $minutos min."
                else -> "O vídeo pausa sozinho, na hora escolhida."
            }
            Text(resumo, style = Tipo.apoio.copy(fontSize = 15.sp))
            Spacer(Modifier.height(20.dp))
            Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                for (mins in listOf(15, 30, 45, 60)) {
                    // An option counts as current when minutos equals its value or one less, e.g.
                    // minutos 29 or 30 marks 30 and 44 marks 45, while a count like 20 marks none.
                    // End-of-episode mode clears every minute mark.
                    val valendo = !noFimDoEpisodio && minutos in (mins - 1)..mins
                    OpcaoDeSono("$mins minutos", valendo, aoFechar) { aoProgramar(mins) }
                }
                // The end-of-episode option appears only when ehSerie is true.
                if (ehSerie) {
                    OpcaoDeSono("No fim do episódio", noFimDoEpisodio, aoFechar) { aoProgramarNoFim() }
                }
                // Turning the timer off is offered only while a timer of either kind is set.
                if (minutos > 0 || noFimDoEpisodio) {
                    Spacer(Modifier.height(10.dp))
                    OpcaoDeSono("Desligar o timer", valendo = false, aoFechar = aoFechar) { aoCancelar() }
                }
            }
        }
        return
    }
    Folha(aoFechar) {
        Text("Timer de sono", style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(4.dp))
        val resumo = when {
            noFimDoEpisodio -> "O vídeo pausa quando este episódio acabar."
            minutos > 0 -> "Pausa em $minutos min."
            else -> "O vídeo pausa sozinho."
        }
        Text(resumo, style = Tipo.miudo)
        Spacer(Modifier.height(20.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            for (opcao in listOf(15, 30, 45, 60)) {
                // Uses the same one-minute window as the TV list, so both layouts highlight the
                // same option.
                val ativa = !noFimDoEpisodio && minutos in (opcao - 1)..opcao
                Pilula("$opcao min", ativa) { aoProgramar(opcao) }
            }
        }
        if (ehSerie) {
            Spacer(Modifier.height(10.dp))
            Pilula("No fim do episódio", noFimDoEpisodio) { aoProgramarNoFim() }
        }
        Spacer(Modifier.height(22.dp))
        if (minutos > 0 || noFimDoEpisodio) {
            // Unlike the pills, cancelling also closes the sheet.
            BotaoVazado("Desligar o timer", {
                aoCancelar()
                aoFechar()
            })
            Spacer(Modifier.height(10.dp))
        }
        BotaoSolido("Pronto", aoFechar)
    }
}

// A TV row option: runs its action and then closes the panel.
@Composable
private fun OpcaoDeSono(rotulo: String, valendo: Boolean, aoFechar: () -> Unit, aoClicar: () -> Unit) {
    LinhaTv(aoTocar = {
        aoClicar()
        aoFechar()
    }, selecionada = valendo) { focado ->
        Text(
            rotulo,
            modifier = Modifier.weight(1f),
            style = Tipo.corpo.copy(color = LocalContentColorTv(focado), fontSize = 17.sp),
        )
        // The tag turns black on a focused row and uses the accent color otherwise.
        if (valendo) {
            Text(
                "valendo",
                style = Tipo.miudo.copy(
                    color = if (focado) Color.Black else Cores.acento,
                    fontSize = 13.sp,
                ),
            )
        }
    }
}
