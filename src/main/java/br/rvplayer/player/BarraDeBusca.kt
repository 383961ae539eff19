/*
 * Draws the top search bar. The text field reports its focus back into local state. While the
 * field is empty and unfocused, it cycles through sample searches taken from the catalog as an
 * animated placeholder. Clearing the field calls onFechar, then drops focus and hides the
 * keyboard. The layout branches on LocalEhTv: phones get the brand before the field and the top
 * action after it, and TV gets neither.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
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
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

@Composable
internal fun BarraDeBusca(
    texto: String,
    catalogo: EstadoCatalogo,
    mostrarAcao: Boolean,
    onTextoAlterado: (String) -> Unit,
    onPesquisar: () -> Unit,
    onFechar: () -> Unit,
    onAcao: () -> Unit,
    onCancelar: (() -> Unit)? = null
) {
    // Set through aoMudarFoco; while the field is focused, the rotating hints stop.
    var buscaAtiva by remember { mutableStateOf(false) }
    // The controller can be null, which is why hide() is called with a safe call.
    val tecladoTv = LocalSoftwareKeyboardController.current
    val foco = LocalFocusManager.current

    // Caixa de pesquisa "vazia": vai cruzando entre alguns exemplos do que procurar, com animação de troca.
    val amostrasRotativas = remember(catalogo.filmes, catalogo.series) { catalogo.amostrasDeBusca() }
    // The index is not reset when the sample list changes, so every read takes it modulo the
    // current size.
    var indiceDica by remember { mutableStateOf(0) }
    // Hints rotate only when all three conditions hold; typing or focusing turns them off.
    val rodarDicas = texto.isEmpty() && !buscaAtiva && amostrasRotativas.isNotEmpty()
    // Keyed on both values, so the effect restarts when rotation is toggled or the samples change.
    // When rodarDicas is false it returns at once, which cancels the previous loop. The first
    // delay keeps the current sample on screen for 2.6 s before the first swap.
    LaunchedEffect(rodarDicas, amostrasRotativas) {
        if (!rodarDicas) return@LaunchedEffect
        delay(2600)
        while (true) {
            // Wraps around: with 3 samples the index goes 0, 1, 2, 0.
            indiceDica = (indiceDica + 1) % amostrasRotativas.size
            delay(2600)
        }
    }

    val ehTv = LocalEhTv.current
    Column(
        modifier = Modifier.fillMaxWidth().statusBarsPadding(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                // Margens diferentes para TV e celular.
                .then(
                    if (ehTv) Modifier.padding(start = 18.dp, top = 6.dp, end = 18.dp, bottom = 4.dp)
                    else Modifier.padding(start = 18.dp, top = 10.dp, end = 8.dp, bottom = 2.dp)
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Celular mostra a marca antes do campo; TV não.
            if (!ehTv) {
                Marca(false)
                Spacer(Modifier.width(12.dp))
            }
            // The placeholder is supplied only while rotating; otherwise it is null. The
            // microphone callback is wired to onCancelar, which may itself be null.
            CampoDeBusca(
                valor = texto,
                aoMudar = onTextoAlterado,
                dica = "Buscar por nome",
                modifier = Modifier.weight(1f),
                conteudoVazio = if (rodarDicas) {
                    {
                        // Guards against a stale index, for example 4 against a new list of 3
                        // gives 1. The new sample slides down from above while the old one slides
                        // out downward, and the fades finish before the 420 ms slides.
                        AnimatedContent(
                            targetState = amostrasRotativas[indiceDica % amostrasRotativas.size],
                            transitionSpec = {
                                (slideInVertically(tween(420, easing = SAIDA)) { altura -> -altura } +
                                    fadeIn(tween(320))) togetherWith
                                    (slideOutVertically(tween(420, easing = SAIDA)) { altura -> altura } +
                                        fadeOut(tween(320)))
                            },
                            label = "dicaBusca"
                        ) { amostra ->
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("Tente buscar ", color = Cores.apagado, fontSize = 13.sp)
                                Text("“$amostra”", color = Cores.alinhando, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
                            }
                        }
                    }
                } else null,
                aoMudarFoco = { tocado -> buscaAtiva = tocado },
                aoLimpar = {
                    onFechar(); foco.clearFocus(); tecladoTv?.hide()
                },
                aoConfirmar = onPesquisar,
                aoMicrofone = onCancelar,
            )
            // Phone only, matching the brand placement at the start of the row.
            if (!ehTv) {
                Spacer(Modifier.width(4.dp))
                AcaoDoTopo(mostrarAcao, onAcao)
            }
        }
    }
}
