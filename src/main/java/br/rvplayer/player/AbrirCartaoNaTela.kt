/*
 * Same forwarding as AbrirCartaoNaLista: the captured screen state, services and scope are passed
 * to abrirCartao together with each chosen card. The only difference between the two is the class
 * that callers construct.
 */
package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Abre o [Cartao] escolhido, repassando todo o estado da tela. */
internal class AbrirCartaoNaTela(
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
     * naSala is a plain Boolean read once at construction, so this object keeps the value it was
     * built with. The MutableState holders, by contrast, are read live inside abrirCartao.
     */
    override fun invoke(c: Cartao) {
        abrirCartao(nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao,
            naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
            filmeAberto, serieAberta, acaoAposPin, c)
    }
}
