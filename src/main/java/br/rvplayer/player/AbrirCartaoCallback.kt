package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** O callback de "o usuário tocou neste poster/canal": abre o cartão tocado. */
internal class AbrirCartaoCallback(
    private val nomeSerieAtual: MutableState<String?>,
    private val episodiosDaSerie: MutableState<List<Episodio>>,
    private val player: PlayerViewModel,
    private val sync: SyncClient,
    private val conta: Conta,
    private val sessao: SessaoViewModel,
    private val naSala: Boolean,
    private val tela: MutableState<Tela>,
    private val escopo: CoroutineScope,
    private val telaOcupada: MutableState<TelaOcupada?>,
    private val aposTelaLivre: MutableState<(() -> Unit)?>,
    private val esperandoTela: MutableState<Boolean>,
    private val estado: State<EstadoSala>,
    private val filmeAberto: MutableState<Filme?>,
    private val serieAberta: MutableState<Serie?>,
    private val acaoAposPin: MutableState<(() -> Unit)?>,
) : (Cartao) -> Unit {
    /**
     * Implements (Cartao) -> Unit so it can be passed wherever a tap handler is expected. Each tap
     * forwards every captured state, plus the tapped card, to abrirCartao.
     */
    override fun invoke(cartao: Cartao) = abrirCartao(nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado, filmeAberto, serieAberta, acaoAposPin, cartao)
}
