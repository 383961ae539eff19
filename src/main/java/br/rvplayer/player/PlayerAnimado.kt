package br.rvplayer.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.SaveableStateHolder
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import kotlinx.coroutines.CoroutineScope

/**
 * A camada do player sobre as telas: um véu que acompanha o progresso da transição, os toques
 * retidos, o voltar minimizando com animação e a tela do player guardada sob a chave "PLAYER".
 */
internal class PlayerAnimado(
    private val transicao: TransicaoDoPlayer,
    private val naSala: Boolean,
    private val player: PlayerViewModel,
    private val camadaNoCelular: Boolean,
    private val escopo: CoroutineScope,
    private val estadosDasTelas: SaveableStateHolder,
    private val tela: MutableState<Tela>,
    private val telaDoPlayer: @Composable (TransicaoDoPlayer?) -> Unit,
) {
    @Composable
    operator fun invoke(visibilityScope: AnimatedVisibilityScope) {
        // The empty click consumes taps even while the veil is almost transparent.
        Box(
            Modifier
                .fillMaxSize()
                // O véu do fundo, com a opacidade dada pelo progresso da transição.
                .drawBehind { drawRect(Cores.fundo, alpha = opacidadeDoVeu(transicao.progresso.value)) }
                // Clique vazio: os toques não chegam às telas de trás.
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null) {},
        ) {
            // Back is handled here only while the screen is PLAYER. Otherwise this handler is
            // disabled and outer handlers get back.
            val noTv = tela.value == Tela.PLAYER
            // The lambda is rebuilt only when a key changes. transicao and tela are not keys, so
            // it keeps the ones it first captured.
            val aoVoltar = remember(naSala, player, camadaNoCelular, escopo) {
                { appProntoMinimizarAnimado(transicao, camadaNoCelular, player, escopo, naSala, tela) }
            }
            BackHandler(enabled = noTv, onBack = aoVoltar)
            // The fixed key keeps the player's saved state across leaving and re-entering
            // composition. It must not collide with another composed key in estadosDasTelas.
            estadosDasTelas.SaveableStateProvider("PLAYER") { TelaDoPlayerSalva(telaDoPlayer, transicao)() }
        }
    }
}
