/*
 * Ends a drag on the player by either leaving it or animating the transition back to zero. With
 * reduced motion it leaves past limiteReduzidoPx of drag or above 900 velocity; otherwise
 * deveConcluir judges progress and velocity.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableFloatState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/** Ao soltar o arrasto, sai do reprodutor ou anima a transição de volta a zero. */
suspend fun finalizarArrastoDoPlayer(
    minimizacao: TransicaoDoPlayer?,
    limiteReduzidoPx: Float,
    aoSair: () -> Unit,
    escopoDoGesto: CoroutineScope,
    arrastoReduzido: MutableFloatState,
    velocidade: Float,
) {
    // Without a transition the release does nothing.
    val player = minimizacao ?: return
    player.arrastando = false
    val concluir =
        if (Movimento.reduzido) {
            arrastoReduzido.floatValue > limiteReduzidoPx || velocidade > 900f
        } else {
            deveConcluir(player.progresso.value, velocidade)
        }
    if (concluir) {
        aoSair()
    } else {
        escopoDoGesto.launch { animarTransicaoAteZero(player) }
    }
}
