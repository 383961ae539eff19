/*
 * A suspend callable that picks the start position of a series episode and then opens it through
 * appProntoAbrir. The saved position is looked up only when retomar is true; otherwise playback
 * starts at 0. The content, the junto flag and all screen state pass through unchanged.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Abre o episódio, retomando da posição salva quando [retomar]; senão, do início. */
internal class AbrirEpisodioComPosicao(
    private val retomar: Boolean,
    private val sessao: SessaoViewModel,
    private val episodio: Episodio,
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
        // When retomar is false the lookup is skipped entirely. Episodes are keyed by "series"
        // plus episodio.id, so their saved positions stay separate from films' positions.
        val posicao = if (retomar) sessao.posicaoSalva("series", episodio.id) else 0L
        // Because invoke is suspend, it must run inside a coroutine. escopo is still forwarded so
        // that appProntoAbrir can launch its own work.
        appProntoAbrir(player, sync, conta, sessao, naSala, tela, escopo,
            telaOcupada, aposTelaLivre, esperandoTela, estado, conteudo, posicao, junto)
    }
}
