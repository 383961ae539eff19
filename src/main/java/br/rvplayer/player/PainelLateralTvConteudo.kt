/*
 * Lays out a right-aligned TV side panel over the full screen and puts the caller's content in a
 * focus group that is asked for focus once. The caller's transition state drives the panel's
 * slide-and-fade entry. The outer box swallows a still-held OK press, and AvisosDaJanelaTv goes
 * last at the bottom centre.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
internal fun PainelLateralTvConteudo(
    corpo: FocusRequester,
    entrada: MutableTransitionState<Boolean>,
    largo: Boolean,
    conteudo: @Composable () -> Unit,
) {
    // Keyed on Unit, so it runs once per entry into composition and later recompositions do not
    // steal focus back.
    LaunchedEffect(Unit) { corpo.requestFocus() }
    Box(
        Modifier
            .fillMaxSize()
            .ignorarOkPreso(),
        contentAlignment = Alignment.TopStart,
    ) {
        // Shown as entrada dictates. The slide starts a quarter of the width to the right, e.g.
        // 100 px for a 400 px panel, and fades in as it moves.
        AnimatedVisibility(
            visibleState = entrada,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally(Movimento.entrada()) { largura ->
                largura / 4
            } + fadeIn(Movimento.entrada()),
        ) {
            // Takes 58% of the width when largo, else 44%. The gradient runs from transparent at
            // the left edge to solid black by 30%, so the panel blends into what lies behind. The
            // 64 dp start padding keeps content off the faded edge.
            Box(
                Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(if (largo) 0.58f else 0.44f)
                    .background(
                        Brush.horizontalGradient(
                            0.00f to Color.Transparent,
                            0.16f to Color.Black.copy(alpha = 0.88f),
                            0.30f to Color.Black,
                        ),
                    )
                    .padding(start = 64.dp, top = 28.dp, end = 32.dp, bottom = 24.dp),
                contentAlignment = Alignment.TopStart,
            ) {
                // The requester and focusGroup sit on the same column, so requesting corpo targets
                // the group that holds the caller's content.
                Column(
                    Modifier
                        .fillMaxSize()
                        .focusRequester(corpo)
                        .focusGroup(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    conteudo()
                }
            }
        }
        // Last child of the box, so it is drawn above the panel.
        AvisosDaJanelaTv(Modifier.align(Alignment.BottomCenter))
    }
}
