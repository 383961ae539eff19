/*
 * Shows the end-of-episode overlay on top of the video, with the next episode's label and title,
 * its duration when known, and a sleep-timer notice. When emendarSozinho is true, a coroutine
 * counts down from 9 and then calls aoTocarProximo, and the remaining count is shown beside the
 * buttons. Only when podeDecidir is true does the overlay offer the watch-now, exit and stay
 * choices; otherwise it shows a waiting message. Both the overlay's close action and the "Ficar
 * nesta tela" text dismiss it through aoDispensar.
 */
package br.rvplayer.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

// End-of-episode overlay, with its countdown and its action buttons.
@Composable
fun FimDoEpisodio(
    episodio: Episodio,
    emendarSozinho: Boolean,
    podeDecidir: Boolean,
    pausadoPeloSono: Boolean,
    aoTocarProximo: () -> Unit,
    aoDispensar: () -> Unit,
    aoSair: () -> Unit,
) {
    // Segundos restantes até tocar o próximo episódio sozinho.
    var restante by remember { mutableStateOf(9) }

    // Keyed on the episode id and emendarSozinho, so a change to either cancels the running
    // countdown and starts a new one; leaving composition also cancels it before aoTocarProximo is
    // reached.
    LaunchedEffect(episodio.id, emendarSozinho) {
        if (!emendarSozinho) return@LaunchedEffect
        // remember keeps restante across episode changes, so without this reset a new episode
        // would continue the old count, or call aoTocarProximo at once if the old count had
        // reached 0.
        restante = 9
        // Nine one-second ticks take the value 9→8→…→0, so the next episode starts about nine
        // seconds after the effect begins.
        while (restante > 0) {
            delay(1_000)
            restante -= 1
        }
        // This also runs when podeDecidir is false; the countdown itself does not depend on who
        // may decide.
        aoTocarProximo()
    }

    // Closing the layer is the same as "Ficar nesta tela": both call aoDispensar.
    CamadaSobreVideo(aoFechar = aoDispensar, alphaMobile = 0.88f) {
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .padding(horizontal = 26.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "A seguir",
                style = Tipo.miudo.copy(color = Color(0xFF9AA0A9)),
            )
            Spacer(Modifier.height(7.dp))
            Text(
                text = rotuloDeEpisodio(episodio.temporada, episodio.numero) +
                    " · " + episodio.titulo,
                style = Tipo.corpo.copy(
                    color = Color.White,
                    fontSize = 19.sp,
                    fontWeight = FontWeight.Medium,
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                textAlign = TextAlign.Center,
            )
            val dur = episodio.duracao
            // The duration line and its spacer appear only when the episode has a duration.
            if (dur != null) {
                Spacer(Modifier.height(5.dp))
                Text(dur, style = Tipo.miudo.copy(color = Color(0xFF9AA0A9)))
            }
            if (pausadoPeloSono) {
                Spacer(Modifier.height(14.dp))
                Text(
                    "O timer de sono está ligado: nada começa sozinho.",
                    textAlign = TextAlign.Center,
                    style = Tipo.miudo.copy(color = Cores.alinhando),
                )
            }

            Spacer(Modifier.height(22.dp))

            // Os botões só existem para quem pode decidir.
            if (podeDecidir) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each decrement of restante recomposes this text, so it shows the live count.
                    if (emendarSozinho) {
                        Text(
                            restante.toString(),
                            style = Tipo.corpo.copy(color = Cores.sincronizado),
                        )
                    }
                    BotaoSolido("Assistir agora", aoTocarProximo, modifier = Modifier.width(160.dp))
                    BotaoVazado("Sair", aoSair, modifier = Modifier.width(120.dp))
                }
                Spacer(Modifier.height(16.dp))
                // A plain text made clickable, so it dismisses the overlay without the look of a
                // button.
                Text(
                    "Ficar nesta tela",
                    style = Tipo.miudo,
                    modifier = Modifier
                        .focoTv()
                        .clickable(onClick = aoDispensar),
                )
            } else {
                // Viewers who cannot decide get no buttons at all, only this message.
                Text(
                    "Esperando quem criou a sala escolher.",
                    textAlign = TextAlign.Center,
                    style = Tipo.miudo.copy(color = Color(0xFF9AA0A9)),
                )
            }
        }
    }
}
