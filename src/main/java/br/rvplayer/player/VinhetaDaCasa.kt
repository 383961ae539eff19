/*
 * Shows a full-screen house ad in a dialog that cannot be closed until a five-second countdown
 * ends, then closes itself after a further pause. One effect keyed on the ad id drives the shared
 * restante counter. The back handler, the dismiss request and the skip button all read that
 * counter to decide whether closing is allowed. aoTerminar can be reached from the timer, back,
 * dismiss or skip, while aoTocar is wired only to the main button.
 */
package br.rvplayer.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.delay

@Composable
fun VinhetaDaCasa(anuncio: AnuncioDaCasa, aoTerminar: () -> Unit, aoTocar: () -> Unit) {
    // Conta 5 segundos; depois espera mais 3 e encerra sozinha.
    var restante by remember(anuncio.id) { mutableIntStateOf(5) }
    val focoPular = remember { FocusRequester() }

    // Restarts and cancels the old loop when the id changes. Five one-second ticks take restante
    // from 5 to 0 at about 5s, and the extra 3s delay makes aoTerminar fire at about 8s.
    LaunchedEffect(anuncio.id) {
        while (restante > 0) {
            delay(1000)
            restante -= 1
        }
        delay(3000)
        aoTerminar()
    }

    Dialog(
        onDismissRequest = { if (restante == 0) aoTerminar() },
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {
        // Back presses are consumed during the countdown, so they neither close the ad nor reach
        // screens behind it.
        BackHandler { if (restante == 0) aoTerminar() }
        // Runs once when the dialog content enters composition, putting initial focus on the skip
        // button.
        LaunchedEffect(Unit) { focoPular.requestFocus() }
        Box(
            Modifier
                .fillMaxSize()
                .background(Color(0xFF0C0D10))
        ) {
            Column(
                Modifier
                    .align(Alignment.Center)
                    .widthIn(max = 560.dp)
                    .padding(28.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top
            ) {
                Coroa(Modifier.size(44.dp))
                Spacer(Modifier.height(18.dp))
                Text(
                    anuncio.titulo,
                    textAlign = TextAlign.Center,
                    style = Tipo.titulo.copy(color = Color.White, fontSize = 22.sp.tamanhoTv(30.sp))
                )
                Spacer(Modifier.height(10.dp))
                Text(
                    anuncio.texto,
                    textAlign = TextAlign.Center,
                    style = Tipo.apoio.copy(color = Color.White.copy(alpha = 0.75f))
                )
                Spacer(Modifier.height(26.dp))
                // "teste" and "sala" get their own labels; any other acao value falls back to the
                // premium label.
                BotaoSolido(
                    when (anuncio.acao) {
                        "teste" -> "Quero o teste grátis"
                        "sala" -> "Como funcionam as salas"
                        else -> "Ver o premium"
                    },
                    aoTocar = aoTocar,
                    modifier = Modifier.widthIn(max = 320.dp)
                )
            }
            Box(Modifier.align(Alignment.BottomEnd).padding(28.dp)) {
                // After two ticks the label reads "Pular em 3". ativo becomes true only when
                // restante reaches 0.
                BotaoVazado(
                    texto = if (restante > 0) "Pular em $restante" else "Pular",
                    aoTocar = aoTerminar,
                    ativo = restante == 0,
                    modifier = Modifier.width(150.dp).focusRequester(focoPular)
                )
            }
            Text(
                "Anúncio do RV Player · sai com o premium",
                modifier = Modifier.align(Alignment.BottomStart).padding(28.dp),
                style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.5f))
            )
        }
    }
}
