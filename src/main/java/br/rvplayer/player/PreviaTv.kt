package br.rvplayer.player

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

private const val DURACAO_DA_PREVIA_MS = 45_000L

/** Espera antes de a prévia começar a tocar. */
private const val ESPERA_DA_PREVIA_MS = 2_500L

/** Camada da prévia para a TV. A cada troca de cartão, espera [ESPERA_DA_PREVIA_MS], toca por [DURACAO_DA_PREVIA_MS] e para. Sem
 * cartão, avisa [EstadoDaPrevia.PARADA]. */
@Composable
fun CamadaDePrevia(cartao: Cartao?, conta: Conta?, emExibicao: (EstadoDaPrevia) -> Unit = {}) {
    // Effects read the latest callback through this state without restarting.
    val exibicao = rememberUpdatedState(emExibicao)
    
    if (cartao == null) {
        // Keyed on Unit, so PARADA is reported once on entering this branch, not on every
        // recomposition.
        LaunchedEffect(Unit) {
            exibicao.value(EstadoDaPrevia.PARADA)
        }
        return
    }
    val chave = cartao.chave

    // Resets to false whenever the card key changes.
    val tocando: MutableState<Boolean> = remember(chave) { mutableStateOf(false) }

    // A new chave cancels this coroutine and restarts it: 2.5 s idle, then 45 s playing.
    LaunchedEffect(chave) {
        delay(ESPERA_DA_PREVIA_MS)
        tocando.value = true
        delay(DURACAO_DA_PREVIA_MS)
        tocando.value = false
    }

    // Drops the video layer's remembered state when the card changes.
    key(chave) {
        CamadaDeVideo(
            cartao = cartao,
            conta = conta,
            ativa = tocando.value,
            modifier = Modifier.fillMaxSize(),
            onEstado = { exibicao.value(it) },
        )
    }
}
