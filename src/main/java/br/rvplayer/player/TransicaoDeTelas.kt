/*
 * Renders the body of each screen inside an AnimatedContent transition. For every target screen,
 * it wraps AppProntoTelaLambda in a SaveableStateProvider keyed by the screen's name, so each
 * screen keeps its saved state separately. abaAtual, naSala and camadaNoCelular are values fixed
 * when this object is built. The MutableState holders let screens read and change shared app
 * state, such as the tab, the open film, series or channel, and pending actions.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.saveable.SaveableStateHolder
import kotlinx.coroutines.CoroutineScope

/**
 * Conteúdo de cada tela do `AnimatedContent`. O estado salvo de cada tela fica
 * guardado pela chave do nome da tela.
 */
internal class TransicaoDeTelas(
    private val estadosDasTelas: SaveableStateHolder,
    private val catalogo: EstadoCatalogo,
    private val sessao: SessaoViewModel,
    private val abaAtual: Aba,
    private val naSala: Boolean,
    private val player: PlayerViewModel,
    private val acoesTv: AcoesTv,
    private val camadaNoCelular: Boolean,
    private val escopo: CoroutineScope,
    private val sync: SyncClient,
    private val telaDoPlayer: @Composable (TransicaoDoPlayer?) -> Unit,
    private val aba: MutableState<Aba>,
    private val conta: Conta,
    private val cacheEpg: CacheDeEpg,
    private val estado: State<EstadoSala>,
    private val tela: MutableState<Tela>,
    private val confirmarLimpeza: MutableState<Boolean>,
    private val liberarNaTv: MutableState<PedidoDeLiberacao?>,
    private val folhaNoConteudo: MutableState<Boolean>,
    private val filmeAberto: MutableState<Filme?>,
    private val serieAberta: MutableState<Serie?>,
    private val transicao: TransicaoDoPlayer,
    private val nomeSerieAtual: MutableState<String?>,
    private val episodiosDaSerie: MutableState<List<Episodio>>,
    private val telaOcupada: MutableState<TelaOcupada?>,
    private val aposTelaLivre: MutableState<(() -> Unit)?>,
    private val esperandoTela: MutableState<Boolean>,
    private val acaoAposPin: MutableState<(() -> Unit)?>,
    private val menuContinuar: MutableState<ItemHistorico?>,
    private val escolhaPorMim: MutableState<Boolean>,
    private val canalAberto: MutableState<Cartao?>,
) {
    // Declared as an extension on AnimatedContentScope so it can serve as AnimatedContent's
    // content lambda for the target Tela. During a transition, both the outgoing and the incoming
    // screen may be composed at the same time.
    @Composable
    fun AnimatedContentScope.invoke(atual: Tela) {
        // State saved with rememberSaveable in a screen that leaves composition is kept under
        // atual.name and restored when that screen returns. If a screen's name changes, its
        // earlier state is no longer found.
        estadosDasTelas.SaveableStateProvider(atual.name) {
            // The constructor call builds a composable function object, and the trailing ()
            // invokes it at once inside this provider. Arguments are positional, so their order
            // must match the callee's parameters.
            AppProntoTelaLambda(
                atual, catalogo, sessao, abaAtual, naSala, player, acoesTv, camadaNoCelular,
                escopo, sync, telaDoPlayer, aba, conta, cacheEpg, estado, tela,
                confirmarLimpeza, liberarNaTv, folhaNoConteudo, filmeAberto,
                serieAberta, transicao, nomeSerieAtual, episodiosDaSerie,
                telaOcupada, aposTelaLivre, esperandoTela, acaoAposPin,
                menuContinuar, escolhaPorMim, canalAberto,
            )()
        }
    }
}
