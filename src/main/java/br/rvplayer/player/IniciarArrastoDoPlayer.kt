package br.rvplayer.player

import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.platform.SoftwareKeyboardController
import kotlinx.coroutines.CoroutineScope

/** No início do arrasto, zera o arrasto reduzido, esconde os controles e fecha o teclado. */
suspend fun iniciarArrastoDoPlayer(
    scope: CoroutineScope,
    offset: Offset,
    minimizacao: TransicaoDoPlayer?,
    teclado: SoftwareKeyboardController?,
    arrastoReduzido: MutableFloatState,
    controlesVisiveis: MutableState<Boolean>,
) {
    // Marks the drag as in progress; FinalizarArrastoDoPlayer clears it on release.
    minimizacao?.arrastando = true
    // Starts from zero so a previous gesture's distance never counts toward limiteReduzidoPx.
    arrastoReduzido.floatValue = 0f
    controlesVisiveis.value = false
    teclado?.hide()
}
