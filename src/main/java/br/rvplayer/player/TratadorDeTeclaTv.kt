/*
 * Maps remote-control key presses on a TV to player actions and reports whether each event was
 * consumed. Each KeyDown increments interacaoTv, then acaoDaTeclaTv picks an action from the key
 * code and the current player state, and the when below carries it out. Seek keys build up a
 * pending seek in buscaTv through andarNaBuscaTv, and the play, up-next and actions keys commit
 * that pending seek first. Keys that map to NADA fall back to handling by raw key code.
 */
package br.rvplayer.player

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.type

/**
 * Trata as teclas do controle remoto na TV: decide a ação pela tecla e
 * devolve se o evento foi consumido.
 */
class TratadorDeTeclaTv(
    private val ehTv: Boolean,
    private val aoVivo: Boolean,
    private val podeControlar: Boolean,
    private val conteudo: Conteudo?,
    private val vm: PlayerViewModel,
    private val interacaoTv: MutableState<Int>,
    private val controlesVisiveis: MutableState<Boolean>,
    private val buscaTv: MutableState<Long?>,
    private val toquesDaBuscaTv: MutableIntState,
    private val ctx: Context,
    private val avisoBloqueio: MutableState<Boolean>,
    private val ultimoToqueDaBuscaTv: MutableLongState,
    private val mostrarASeguir: MutableState<Boolean>,
    private val focarAcoesDoTopo: MutableState<Boolean>,
    private val pulouPara: MutableState<Int?>,
) : (KeyEvent) -> Boolean {

    /**
     * The Compose event wraps the Android one; handling reads keyCode and repeatCount from the
     * native event.
     */
    override fun invoke(evento: KeyEvent): Boolean = tratar(evento.nativeKeyEvent)

    private fun tratar(event: android.view.KeyEvent): Boolean {
        // Off TV, and for key-up events, nothing is counted or consumed, so the event goes on to
        // other handlers.
        if (!ehTv || KeyEvent(event).type != KeyEventType.KeyDown) return false
        // Conta cada interação pelo controle remoto.
        interacaoTv.value += 1
        // Besides the key, the choice depends on control visibility, live mode, whether control is
        // allowed, whether content exists and vm.noFim.
        val acao = acaoDaTeclaTv(
            event.keyCode, controlesVisiveis.value, aoVivo, podeControlar,
            this.conteudo != null, vm.noFim,
        )
        return when (acao) {
            AcaoDaTeclaTv.ALTERNAR_PLAY -> {
                // A pending seek is committed in place of toggling play.
                if (buscaTv.value != null) {
                    confirmarBuscaTv(
                        vm, buscaTv, toquesDaBuscaTv, this.conteudo, ctx, avisoBloqueio,
                    )
                } else if (event.repeatCount == 0) {
                    alternarPlay(vm, avisoBloqueio)
                }
                true
            }
            AcaoDaTeclaTv.MOSTRAR_CONTROLES -> {
                controlesVisiveis.value = true
                true
            }
            AcaoDaTeclaTv.BUSCAR_ATRAS, AcaoDaTeclaTv.BUSCAR_FRENTE -> {
                // The boolean is true only for BUSCAR_FRENTE, giving the direction of the step.
                andarNaBuscaTv(
                    vm, buscaTv, toquesDaBuscaTv, ultimoToqueDaBuscaTv,
                    acao == AcaoDaTeclaTv.BUSCAR_FRENTE,
                )
                true
            }
            AcaoDaTeclaTv.A_SEGUIR -> {
                // Any pending seek is committed before the up-next view opens.
                confirmarBuscaTv(vm, buscaTv, toquesDaBuscaTv, this.conteudo, ctx, avisoBloqueio)
                mostrarASeguir.value = true
                true
            }
            AcaoDaTeclaTv.ACOES -> {
                // Confirma a busca em andamento antes de abrir as ações.
                confirmarBuscaTv(vm, buscaTv, toquesDaBuscaTv, this.conteudo, ctx, avisoBloqueio)
                // Foca as ações do topo e mostra os controles.
                focarAcoesDoTopo.value = true
                controlesVisiveis.value = true
                true
            }
            // NADA does not mean the key is ignored: media and Enter keys are still matched here,
            // and any other key returns false.
            AcaoDaTeclaTv.NADA -> when (event.keyCode) {
                // Enter: com os controles escondidos, só os mostra; com eles
                // visíveis, deixa o evento seguir.
                android.view.KeyEvent.KEYCODE_DPAD_CENTER, android.view.KeyEvent.KEYCODE_ENTER,
                android.view.KeyEvent.KEYCODE_NUMPAD_ENTER,
                -> {
                    if (!controlesVisiveis.value) {
                        controlesVisiveis.value = true
                        true
                    } else {
                        // Not consuming Enter lets the focused control receive it.
                        false
                    }
                }
                android.view.KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                    // Same repeat rule as ALTERNAR_PLAY: holding the key toggles play only once.
                    if (event.repeatCount == 0) alternarPlay(vm, avisoBloqueio)
                    true
                }
                // Play e pause só alternam quando mudam o estado atual.
                android.view.KeyEvent.KEYCODE_MEDIA_PLAY -> {
                    if (!vm.tocando) alternarPlay(vm, avisoBloqueio)
                    true
                }
                android.view.KeyEvent.KEYCODE_MEDIA_PAUSE -> {
                    if (vm.tocando) alternarPlay(vm, avisoBloqueio)
                    true
                }
                android.view.KeyEvent.KEYCODE_MEDIA_REWIND -> {
                    // Volta 10s.
                    pular(vm, pulouPara, avisoBloqueio, -10_000L)
                    true
                }
                android.view.KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                    // Forward by the same 10 seconds that rewind goes back.
                    pular(vm, pulouPara, avisoBloqueio, +10_000L)
                    true
                }
                else -> false
            }
        }
    }
}
