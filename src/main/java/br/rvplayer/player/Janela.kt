/*
 * Shared UI pieces for the player: a modal wrapper that picks a TV panel or a platform dialog from
 * LocalEhTv, a staggered entrance modifier, and private helpers for a draggable sheet. The sheet
 * helpers take a caller-owned CoroutineScope, Animatable and state flags and launch their
 * animations there, so the caller keeps the drag value and the closing flag. On release, the sheet
 * either sets its closing flag or animates the drag offset back to zero.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

// Curva de saída usada nas entradas em sequência.
private val SAIDA_SUAVE = CubicBezierEasing(0.33f, 1f, 0.68f, 1f)

// Indica se o app está rodando numa TV.
val LocalEhTv: ProvidableCompositionLocal<Boolean> = staticCompositionLocalOf { false }

/**
 * Reads the flag through the MutableState so callers can pass the state holder instead of a
 * delegated property.
 */
private fun folhaDesenhadaLer(state: MutableState<Boolean>): Boolean = state.value

private fun folhaDesenhadaDefinir(state: MutableState<Boolean>, valor: Boolean) {
    state.value = valor
}

// Ao soltar o arrasto: fecha a folha se não estiver travada e tiver passado do
// limite ou sido solta rápido; senão volta para a posição inicial.
private fun folhaDesenhadaSoltar(
    scope: CoroutineScope,
    arrasto: Animatable<Float, AnimationVector1D>,
    limiteParaFechar: Float,
    travada: State<Boolean>,
    fechando: MutableState<Boolean>,
    velocidade: Float
) {
    // Launched because animateTo suspends; the release callback itself can't wait for it.
    scope.launch {
        // A lock overrides both triggers; otherwise either is enough, e.g. a small drag released
        // at velocity 1000 closes, while a drag past the limit at 200 also closes.
        val largou = !travada.value &&
            (arrasto.value > limiteParaFechar || velocidade > 900f)
        // Closing only flips the flag and leaves arrasto where it is; only the non-closing branch
        // resets the offset.
        if (largou) folhaDesenhadaDefinir(fechando, true)
        else arrasto.animateTo(0f, Movimento.resposta())
    }
}

private fun folhaDesenhadaDisparo(
    scope: CoroutineScope,
    animatable: Animatable<Float, AnimationVector1D>,
    valor: Float
) {
    // A new animateTo on the same Animatable cancels any animation still running on it, so rapid
    // calls end at the latest valor.
    scope.launch { animatable.animateTo(valor, Movimento.saida()) }
}

/**
 * Painel modal genérico: na TV usa [JanelaTv]; fora dela abre um [Dialog]
 * sem a camada de folhas.
 */
@Composable
fun Janela(
    aoFechar: () -> Unit,
    fecharAoTocarFora: Boolean = true,
    conteudo: @Composable ColumnScope.() -> Unit
) {
    // Defaults to false when nothing provides it, so the Dialog branch is taken.
    val ehTv = LocalEhTv.current
    if (ehTv) {
        JanelaTv(aoFechar) { conteudo() }
    } else {
        // Back always dismisses, outside taps only when fecharAoTocarFora, and the platform width
        // is disabled so content sizes itself.
        val propsModal = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = fecharAoTocarFora,
            usePlatformDefaultWidth = false
        )
        Dialog(
            onDismissRequest = aoFechar,
            properties = propsModal
        ) {
            // Content inside the dialog sees LocalCamadaDeFolhas as null.
            CompositionLocalProvider(LocalCamadaDeFolhas provides null) {
                Column { conteudo() }
            }
        }
    }
}

/**
 * Entrada em cascata: o item de posição [indice] só liga o alpha e a
 * translação após min(indice, 11)×26ms. Os 12 primeiros entram em cascata e
 * o resto aparece de uma vez.
 */
@Composable
fun Modifier.entradaEmSequencia(indice: Int): Modifier {
    var dentro by remember { mutableStateOf(false) }
    // Keyed on Unit, so the delay runs once per entry into composition; a later indice change
    // doesn't restart it.
    LaunchedEffect(Unit) {
        // E.g. indice 3 waits 78ms, indice 20 caps at 11×26 = 286ms, and a negative indice gives a
        // negative delay, which returns at once.
        delay(minOf(indice, 11) * 26L)
        dentro = true
    }
    // Opacidade e deslocamento vertical animados com tween.
    val opacidade by animateFloatAsState(
        if (dentro) 1f else 0f, tween(320, easing = SAIDA_SUAVE), label = "entradaOp"
    )
    // Starts 14dp below its place and slides up over 360ms, slightly longer than the 320ms fade.
    val tr by animateFloatAsState(
        if (dentro) 0f else 14f, tween(360, easing = SAIDA_SUAVE), label = "entradaY"
    )
    return this.alpha(opacidade).offset(y = tr.dp)
}
