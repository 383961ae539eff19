/*
 * Builds the body of the main screen for whichever tab is current, choosing one of four screen
 * composables and handing each the callbacks it needs. The class holds no logic of its own. It
 * receives the catalogue, session, room sync, player and a set of shared MutableState holders, and
 * its callbacks only write to those holders or forward them to helpers such as retomar,
 * abrirCartao, comPin and appProntoAbrir. The caller owns every state holder, so a write made here
 * is seen wherever that same holder is read.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

// Content of the main screen for the selected tab: home, "your list", profile or a catalogue tab.
internal class AppProntoContent(
    val abaAtual: Aba,
    val catalogo: EstadoCatalogo,
    val sessao: SessaoViewModel,
    val naSala: Boolean,
    val escopo: CoroutineScope,
    val conta: Conta,
    val player: PlayerViewModel,
    val sync: SyncClient,
    val estado: State<EstadoSala>,
    val cacheEpg: CacheDeEpg,
    val nomeSerieAtual: MutableState<String?>,
    val episodiosDaSerie: MutableState<List<Episodio>>,
    val tela: MutableState<Tela>,
    val telaOcupada: MutableState<TelaOcupada?>,
    val aposTelaLivre: MutableState<(() -> Unit)?>,
    val esperandoTela: MutableState<Boolean>,
    val acaoAposPin: MutableState<(() -> Unit)?>,
    val menuContinuar: MutableState<ItemHistorico?>,
    val filmeAberto: MutableState<Filme?>,
    val serieAberta: MutableState<Serie?>,
    val escolhaPorMim: MutableState<Boolean>,
    val aba: MutableState<Aba>,
    val confirmarLimpeza: MutableState<Boolean>,
    val liberarNaTv: MutableState<PedidoDeLiberacao?>,
    val folhaNoConteudo: MutableState<Boolean>,
    val canalAberto: MutableState<Cartao?>,
) {
    /**
     * Runs as a composable, so it is recomposed whenever a State it reads changes. Any tab other
     * than INICIO, SUA_LISTA and PERFIL falls through to the catalogue screen, which receives
     * abaAtual to know which catalogue tab to show.
     */
    @Composable
    operator fun invoke() {
        if (abaAtual == Aba.INICIO) {
            val catalogoLocal = this.catalogo
            val modelLocal = this.sessao
            val naSalaLocal = this.naSala
            // On TV the bottom spacing is a fixed 16 dp; elsewhere ESPACO_DA_BARRA leaves room for
            // the bottom bar. Each branch repeats this same choice.
            val msgLocal = if (TelaTv.ativa) 16.dp else ESPACO_DA_BARRA
            // Resumes a history item by forwarding it to retomar along with every shared holder,
            // so that retomar can change the screen, the player and the series state together.
            val abrir = { it: ItemHistorico ->
                retomar(catalogo, escopo, nomeSerieAtual, conta, episodiosDaSerie, player, sync, sessao, naSala, tela, telaOcupada, aposTelaLivre, esperandoTela, estado, acaoAposPin, it)
            }
            // Despite the name, nothing is closed here: the item is stored in menuContinuar, and
            // whoever reads that holder reacts to it.
            val fechar = { it: ItemHistorico -> menuContinuar.value = it }
            val aoAbrirCartao = { cartao: Cartao ->
                abrirCartao(nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado, filmeAberto, serieAberta, acaoAposPin, cartao)
            }
            val abrirEscolhaPorMim = { escolhaPorMim.value = true }
            // Returns to the room: goes to PLAYER when already in a room, otherwise to ENTRAR so
            // the user can join one.
            val retomarSala = { tela.value = if (naSala) Tela.PLAYER else Tela.ENTRAR }
            val abrirSuaLista = { aba.value = Aba.SUA_LISTA }
            TelaInicio(catalogoLocal, modelLocal, naSalaLocal, msgLocal, abrir, fechar, aoAbrirCartao, abrirEscolhaPorMim, retomarSala, abrirSuaLista)
        } else if (abaAtual == Aba.SUA_LISTA) {
            val modelLocal = this.sessao
            val msgLocal = if (TelaTv.ativa) 16.dp else ESPACO_DA_BARRA
            val abrir = { it: ItemHistorico ->
                retomar(catalogo, escopo, nomeSerieAtual, conta, episodiosDaSerie, player, sync, sessao, naSala, tela, telaOcupada, aposTelaLivre, esperandoTela, estado, acaoAposPin, it)
            }
            val fechar = { it: ItemHistorico -> menuContinuar.value = it }
            val aoAbrirCartao = { cartao: Cartao ->
                abrirCartao(nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado, filmeAberto, serieAberta, acaoAposPin, cartao)
            }
            TelaSuaLista(modelLocal, msgLocal, abrir, fechar, aoAbrirCartao)
        } else if (abaAtual == Aba.PERFIL) {
            val modelLocal = this.sessao
            // Reading estado.value here subscribes this composition to room-state changes, so the
            // profile screen is rebuilt when, for example, dono changes.
            val estadoLocal = this.estado.value
            val naSalaLocal = this.naSala
            val msgLocal = if (TelaTv.ativa) 16.dp else ESPACO_DA_BARRA
            val mudarPin = { tela.value = Tela.ENTRAR }
            val abrirPlayer = { tela.value = Tela.PLAYER }
            // Leaving always ends with sairDaSala, and the owner check below runs first so the
            // room is closed before the exit.
            val sair = {
                // Only the owner closes the room for everyone before leaving it
                if (estado.value.dono) {
                    sync.fecharSala()
                }
                sairDaSala(sync, tela)
            }
            val abrirConfirmarLimpeza = { confirmarLimpeza.value = true }
            val pedirLiberacao = { it: PedidoDeLiberacao -> liberarNaTv.value = it }
            // The flag is passed straight into folhaNoConteudo; the catalogue branch writes the
            // same holder through esconderBottomNav.
            val abrirCategorias = { z8: Boolean -> folhaNoConteudo.value = z8 }
            val categoriasDoPainel = this.catalogo.categoriasDoPainel
            TelaPerfil(modelLocal, estadoLocal, naSalaLocal, msgLocal, mudarPin, abrirPlayer, sair, abrirConfirmarLimpeza, pedirLiberacao, abrirCategorias, categoriasDoPainel)
        } else {
            val msgLocal = if (TelaTv.ativa) 16.dp else ESPACO_DA_BARRA
            val abaLocal = this.abaAtual
            val contaLocal = this.conta
            val catalogoLocal = this.catalogo
            val modelLocal = this.sessao
            val naSalaLocal = this.naSala
            // The card key is the kind plus the id, so a streamId of 42 looks up "movie:42".
            // comPin receives that card together with the action that opens the film sheet.
            val abrirFilme = { filme: Filme ->
                comPin(sessao, acaoAposPin, catalogo.porChave["movie:${filme.streamId}"]) { filmeAberto.value = filme }
            }
            val abrirSerie = { serie: Serie ->
                comPin(sessao, acaoAposPin, catalogo.porChave["series:${serie.serieId}"]) { serieAberta.value = serie }
            }
            val abrirContinuar = { it: ItemHistorico ->
                retomar(catalogo, escopo, nomeSerieAtual, conta, episodiosDaSerie, player, sync, sessao, naSala, tela, telaOcupada, aposTelaLivre, esperandoTela, estado, acaoAposPin, it)
            }
            val fecharMenu = { it: ItemHistorico -> menuContinuar.value = it }
            // Unlike the home tab, which goes through abrirCartao, this path calls appProntoAbrir
            // directly. It first clears the series name and episode list so that the episodes of a
            // previously opened series are not carried into this content.
            val abrirCartao = { cartao: Cartao ->
                comPin(sessao, acaoAposPin, cartao) {
                    nomeSerieAtual.value = null
                    episodiosDaSerie.value = emptyList()
                    appProntoAbrir(player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado, cartao.paraConteudo(), 0L, false)
                }
            }
            // Only records the channel card; the EPG view is driven by whoever observes
            // canalAberto.
            val abrirEpg = { it: Cartao -> canalAberto.value = it }
            val epg = this.cacheEpg
            // Same rule as retomarSala on the home tab: PLAYER when in a room, ENTRAR otherwise.
            val retomar = { tela.value = if (naSala) Tela.PLAYER else Tela.ENTRAR }
            val esconderBottomNav = { z9: Boolean -> folhaNoConteudo.value = z9 }
            TelaConteudo(abaLocal, contaLocal, catalogoLocal, modelLocal, naSalaLocal, msgLocal, abrirFilme, abrirSerie, abrirContinuar, fecharMenu, abrirCartao, abrirEpg, epg, retomar, esconderBottomNav)
        }
    }
}
