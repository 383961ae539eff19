package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector2D
import androidx.compose.animation.core.spring
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size

/**
 * Animação de saída do quadro: sai pela esquerda se a [velocidade] ou a
 * posição apontarem para a esquerda, senão pela direita, e então chama [fecha].
 */
private suspend fun FlutuanteSaida(
    velocidade: Offset,
    posicao: Animatable<Offset, AnimationVector2D>,
    tamanho: Size,
    larguraDaTelaPx: Float,
    fecha: () -> Unit,
) {
    // Velocity takes precedence over position, so a leftward fling exits left even from the right
    // half. With width 200, the left exit lands at x = -300.
    val x = when {
        velocidade.x < 0f -> -tamanho.width * 1.5f
        posicao.value.x < 0f -> -tamanho.width * 1.5f
        else -> larguraDaTelaPx + tamanho.width * 0.5f
    }
    posicao.animateTo(Offset(x, posicao.value.y), spring(stiffness = 1500f))
    // Runs only after the exit animation completes; if the coroutine is cancelled, fecha is never
    // called.
    fecha()
}
