package br.rvplayer.player

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Toque simples alterna os controles. Duplo toque nas laterais pula -10s/+10s;
 * no centro, ou no ao vivo, o duplo toque também alterna os controles.
 */
suspend fun PointerInputScope.detectarToquesDaTela(
    aoVivo: Boolean,
    controlesVisiveis: MutableState<Boolean>,
    vm: PlayerViewModel,
    pulouPara: MutableState<Int?>,
    avisoBloqueio: MutableState<Boolean>,
) {
    // With onDoubleTap set, onTap waits out the double-tap timeout, so a double tap never also
    // triggers it.
    detectTapGestures(
        onDoubleTap = { offset ->
            when {
                // Ao vivo não há pulo: o duplo toque só alterna os controles.
                aoVivo -> {
                    controlesVisiveis.value = !controlesVisiveis.value
                }
                // Splits the width 40/20/40: at 1000px wide, x < 400 goes back, x > 600 goes
                // forward, and 400–600 toggles the controls.
                offset.x < size.width * 0.4f -> pular(vm, pulouPara, avisoBloqueio, -10_000L)
                offset.x > size.width * 0.6f -> pular(vm, pulouPara, avisoBloqueio, 10_000L)
                else -> controlesVisiveis.value = !controlesVisiveis.value
            }
        },
        onTap = { controlesVisiveis.value = !controlesVisiveis.value },
    )
}
