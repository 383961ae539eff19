/*
 * A suspend callable that decides where a film starts and then opens it through appProntoAbrir. It
 * reads the saved position only when retomar is true; otherwise it starts at 0. The remaining
 * state is forwarded unchanged.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Abre o filme, retomando da posição salva quando [retomar]; senão, do início. */
internal class AbrirFilmeComPosicao(
    private val retomar: Boolean,
    private val sessao: SessaoViewModel,
    private val filme: Filme,
    private val conteudo: Conteudo,
    private val junto: Boolean,
    private val player: PlayerViewModel,
    private val sync: SyncClient,
    private val conta: Conta,
    private val naSala: Boolean,
    private val tela: MutableState<Tela>,
    private val escopo: CoroutineScope,
    private val telaOcupada: MutableState<TelaOcupada?>,
    private val aposTelaLivre: MutableState<(() -> Unit)?>,
    private val esperandoTela: MutableState<Boolean>,
    private val estado: State<EstadoSala>,
) {
    suspend operator fun invoke() {
        // Films are keyed by "movie" plus filme.streamId, not by an id field. A different key
        // would not find positions saved earlier.
        val posicao = if (retomar) sessao.posicaoSalva("movie", filme.streamId) else 0L
        appProntoAbrir(player, sync, conta, sessao, naSala, tela, escopo,
            telaOcupada, aposTelaLivre, esperandoTela, estado, conteudo, posicao, junto)
    }
}
