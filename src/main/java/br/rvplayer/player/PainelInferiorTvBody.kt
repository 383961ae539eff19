/*
 * Shows a bottom panel that slides up and fades in whenever the caller's entrada state turns
 * visible, and moves focus into it on first composition. The panel fills 62% of the screen height
 * over a dark gradient. It lays out the caller's content in a column that is one focus group,
 * reached through corpo.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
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
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp

@Composable
internal fun PainelInferiorTvBody(
    corpo: FocusRequester,
    entrada: MutableTransitionState<Boolean>,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    // Keyed on Unit, so focus is requested once when this enters composition, not on each
    // recomposition.
    LaunchedEffect(Unit) { corpo.requestFocus() }

    val molaEntrada = Movimento.entrada<IntOffset>()

    // The slide's offset lambda gets the panel's full height, so a 500 px panel starts 100 px
    // below its resting place while fading in.
    val movimento =
        slideInVertically(molaEntrada) { it / 5 } +
            fadeIn(Movimento.entrada())

    // O painel entra de baixo e fica ancorado na base da tela
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AnimatedVisibility(
            visibleState = entrada,
            modifier = Modifier.align(Alignment.BottomCenter),
            enter = movimento,
        ) {
            // The gradient runs from transparent at the top, to 85% black at 22%, to solid black
            // from 45% down. The 70 dp top padding keeps the content below the most see-through
            // part. Because the focusRequester sits on the focusGroup, corpo.requestFocus targets
            // the whole column rather than one child.
            Column(
                Modifier
                    .fillMaxWidth()
                    .fillMaxHeight(0.62f)
                    .background(
                        Brush.verticalGradient(
                            0f to Color.Transparent,
                            0.22f to Color.Black.copy(alpha = 0.85f),
                            0.45f to Color.Black,
                        )
                    )
                    .padding(top = 70.dp, bottom = 24.dp)
                    .focusRequester(corpo)
                    .focusGroup(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                content = conteudo,
            )
        }
    }
}
