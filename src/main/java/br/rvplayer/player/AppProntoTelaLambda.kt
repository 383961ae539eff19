/*
 * Draws the screen named by the Tela value passed in, and builds a new instance whenever that
 * value or the shared state changes. On the start screen, TelaTv.ativa picks between the TV layout
 * (AppTv with content, search and rest panels) and the phone catalog layout (EstruturaCatalogo
 * with a top bar and tab content). Many MutableState holders are passed down to the child screens,
 * so those screens can change tela, aba or the open film or series and so drive the next draw. The
 * other branches show the room code, the player or the room entry screen.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope

/**
 * Desenha a tela atual de AppPronto: o início (na TV ou no celular), o código da sala, o player
 * ou a entrada numa sala.
 */
class AppProntoTelaLambda(
    private val atual: Tela,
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
    private val transicao: TransicaoDoPlayer?,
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
    // Must run inside composition. The remember calls below are tied to their place in each
    // branch, so their lambdas live only while that branch is shown.
    @Composable
    operator fun invoke() {
        when (atual) {
            Tela.INICIO -> {
                if (TelaTv.ativa) {
                    // True when the catalog holds at least one channel; it is passed as AppTv's
                    // second argument.
                    val z = !catalogo.canais.isEmpty()
                    val planoPago = sessao.plano.pago
                    val descansoMinutos = sessao.descansoMinutos
                    // Remembered with no keys, so the lambda built on first composition is reused,
                    // and it writes the chosen tab into the aba state captured at that time.
                    val aoMudarAba: (Aba) -> Unit = remember { { novaAba -> aba.value = novaAba } }
                    AppTv(
                        abaAtual,
                        z,
                        naSala,
                        player,
                        aoMudarAba,
                        acoesTv,
                        {
                            // The value AppTv passes in (it) is forwarded as ConteudoDaTv's last
                            // argument.
                            ConteudoDaTv(
                                sessao,
                                catalogo,
                                conta,
                                acoesTv,
                                cacheEpg,
                                naSala,
                                estado,
                                sync,
                                tela,
                                confirmarLimpeza,
                                liberarNaTv,
                                folhaNoConteudo,
                                it,
                            )
                        },
                        { BuscaDaTv(catalogo, acoesTv, conta) },
                        descansoMinutos,
                        planoPago,
                        { DescansoTv(catalogo) },
                    )
                } else {
                    // True only when no sheet is shown in the content and neither a film nor a
                    // series is open. For example, with filmeAberto set it becomes false, whatever
                    // the other two are.
                    val usaVirtual = !folhaNoConteudo.value && filmeAberto.value == null && serieAberta.value == null
                    // Keyed on camadaNoCelular, transicao, player and escopo. The restore callback
                    // is rebuilt only when one of those changes.
                    val aoTrocarEspera: () -> Unit =
                        remember(camadaNoCelular, transicao, player, escopo) {
                            { appProntoRestaurarAnimado(camadaNoCelular, transicao, player, escopo, tela) }
                        }
                    EstruturaCatalogo(
                        abaAtual,
                        usaVirtual,
                        player,
                        aoTrocarEspera,
                        { TopoDoCatalogoLambda(abaAtual, catalogo, sessao, naSala, aba, tela)() },
                        {
                            EntradaDeAba(abaAtual) {
                                // AppProntoContent is built and then invoked at once. It gets the
                                // same shared states, so taps inside the tabs can open items,
                                // switch tabs or move to another screen.
                                AppProntoContent(
                                    abaAtual,
                                    catalogo,
                                    sessao,
                                    naSala,
                                    escopo,
                                    conta,
                                    player,
                                    sync,
                                    estado,
                                    cacheEpg,
                                    nomeSerieAtual,
                                    episodiosDaSerie,
                                    tela,
                                    telaOcupada,
                                    aposTelaLivre,
                                    esperandoTela,
                                    acaoAposPin,
                                    menuContinuar,
                                    filmeAberto,
                                    serieAberta,
                                    escolhaPorMim,
                                    aba,
                                    confirmarLimpeza,
                                    liberarNaTv,
                                    folhaNoConteudo,
                                    canalAberto,
                                )()
                            }
                        },
                    )
                }
            }
            // Passes the current room state, the profile name (null when there is no profile), the
            // server URL and the sync key to the room code screen.
            Tela.CODIGO -> {
                val sala = estado.value
                val nome = sessao.perfil?.nome
                val chave = sync.chave
                // Both room callbacks are keyed on sync, so a new client gets new lambdas that
                // point at it.
                val reconectar: () -> Unit = remember(sync) { { sync.tentarDeNovo() } }
                val sair: () -> Unit =
                    remember(sync) {
                        {
                            // The room is closed on the sync client first, and then sairDaSala
                            // handles leaving with access to the tela state.
                            sync.fecharSala()
                            sairDaSala(sync, tela)
                        }
                    }
                TelaCodigo(sala, nome, URL_SERVIDOR, chave, reconectar, sair)
            }
            // Here the player gets no transition, unlike the phone start screen, where transicao
            // is used to restore the player.
            Tela.PLAYER -> telaDoPlayer(null)
            Tela.ENTRAR -> {
                val sala = estado.value
                // Joining hands the invitation straight to the sync client. Going back only sets
                // tela to INICIO, so the next draw shows the start screen.
                val entrarNaSala: (ConviteDaSala) -> Unit = remember(sync) { { convite -> sync.entrarNaSala(convite) } }
                val aoVoltar: () -> Unit = remember { { tela.value = Tela.INICIO } }
                TelaEntrar(sala, entrarNaSala, aoVoltar)
            }
        }
    }
}
