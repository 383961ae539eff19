/*
 * Shows a side panel that slides in from the right edge over the screen. On TV, when mostrarTv is
 * set, it hands off entirely to PainelLateralTv; otherwise it lays a full-screen tap catcher that
 * calls aoFechar under a gradient panel that animates in and out with visivel. The small accessors
 * only read or write a MutableState value.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

// Acessores de estado usados pela barra inferior
private fun lerArrastoDaBarra(state: MutableState<Float>): Float = state.value

private fun lerAlvoTvDaBarra(state: MutableState<Long>): Long = state.value

private fun lerFocoDaBarra(state: MutableState<Boolean>): Boolean = state.value

private fun definirFocoDaBarra(state: MutableState<Boolean>, value: Boolean) {
    state.value = value
}

@Composable
fun PainelLateral(
    visivel: Boolean,
    aoFechar: () -> Unit,
    largo: Boolean = false,
    mostrarTv: Boolean = true,
    larguraMaxima: Dp = if (largo) 560.dp else 380.dp,
    conteudo: @Composable () -> Unit,
) {
    val ehTv = LocalEhTv.current
    // The early return skips all the touch layout below; with mostrarTv false, a TV gets the
    // animated panel but no tap catcher, since that check also excludes TV.
    if (ehTv && mostrarTv) {
        PainelLateralTv(visivel, aoFechar, largo) { conteudo() }
        return
    }

    // Fecha ao tocar fora — só em telas touch.
    if (visivel && !ehTv) {
        // A remembered interaction source with a null indication means the catcher shows no
        // ripple; it is drawn before the panel Box, so the panel sits above it.
        val i = remember { MutableInteractionSource() }
        Box(modifier = Modifier.fillMaxSize().clickable(i, null, onClick = aoFechar))
    }

    Box(modifier = Modifier.fillMaxSize()) {
        AnimatedVisibility(
            visible = visivel,
            enter = slideInHorizontally(Movimento.entrada()) { it } + fadeIn(Movimento.entrada()),
            exit  = slideOutHorizontally(Movimento.saida()) { it } + fadeOut(Movimento.saida()),
            modifier = Modifier.align(Alignment.CenterEnd),
        ) {
            // The empty pointerInput makes the panel a pointer target, so taps on it stop there
            // instead of reaching the catcher behind. The width fraction applies after widthIn's
            // clamp, e.g. wide: 560 × 0.82 ≈ 459.dp.
            val painelFora = Modifier.fillMaxHeight()
                .widthIn(min = 260.dp, max = larguraMaxima).fillMaxWidth(if (largo) 0.82f else 0.62f)
                .pointerInput(Unit) {}
                .background(Brush.horizontalGradient(listOf(Color.Transparent, Color.Black.copy(0.75f), Color.Black.copy(0.94f))))
                .statusBarsPadding().navigationBarsPadding()
            // The larger start padding keeps the content away from the transparent leading edge of
            // the gradient.
            Box(modifier = painelFora.padding(start = 34.dp, end = 18.dp, top = 16.dp, bottom = 16.dp)) {
                conteudo()
            }
        }
    }
}
