/*
 * Robolectric Compose tests for the home screen, the catalogue tabs, the search bar and the series
 * sheet. Most tests go through pronto(), which signs up a confirmed account, creates a profile,
 * saves the demo panel and loads an EstadoCatalogo from it. They then render one screen and poll
 * its visible text with esperar. The assertions name titles that the panel serves. One test fills
 * the catalogue directly with carregarDeTeste instead.
 */
package br.rvplayer.player

import android.app.Application
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Backend
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** O início, as abas de catálogo, a busca e a ficha da série, com a sessão e o catálogo do substituto do painel. */
@RunWith(RobolectricTestRunner::class)
class TelasDoCatalogoTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val senha = "senha-boa-123"
    /**
     * The panel host is the part of the demo list URL before "/demo/", used with the demo
     * credentials.
     */
    private val conta = Conta(BuildConfig.LISTA_DE_DEMONSTRACAO.substringBefore("/demo/"), "demo", "demo123")

    @Before
    fun subir() {
        prepararAmbiente()
        runBlocking { Dados.sair() }
    }

    /** Roda a tela até [cond] valer (a rede corre em outras threads). */
    private fun esperar(cond: () -> Boolean) {
        // Besides draining the main looper, each try waits for Compose to be idle. On timeout the
        // message lists every text on screen.
        val ate = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < ate) { "não chegou; a tela mostra: ${textosNaTela(compose)}" }
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(20)
        }
    }

    private fun naTela(texto: String) = esperar { texto in textosNaTela(compose) }

    /**
     * Waits for the text first, since screen content appears only after loading. It then clicks
     * the clickable node that carries it.
     */
    private fun tocar(texto: String) {
        naTela(texto)
        compose.onNode(hasText(texto) and hasClickAction()).performClick()
    }

    /**
     * Scrolls the first scrollable container toward a node with the text. It returns false instead
     * of throwing when none matches yet, so it can be polled inside esperar.
     */
    private fun rolarAte(texto: String) =
        runCatching { compose.onAllNodes(hasScrollToNodeAction())[0].performScrollToNode(hasText(texto)) }.isSuccess

    /** Uma conta confirmada, com um perfil e a lista do painel, e o catálogo do painel carregado. */
    private fun pronto(): Pair<SessaoViewModel, EstadoCatalogo> {
        val email = "catalogo-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, senha); Dados.sair() }
        Backend.confirmarEmail(email)
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, senha)
        esperar { sessao.etapa == Etapa.PERFIS }
        sessao.criarPerfil("Ana")
        esperar { sessao.etapa == Etapa.PLAYLIST }
        sessao.salvarPlaylist(conta)
        esperar { sessao.etapa == Etapa.PRONTO }
        // The catalogue is loaded with forcar = true inside runBlocking, so it is already filled
        // when a screen is rendered.
        return sessao to EstadoCatalogo().apply { runBlocking { carregar(conta, forcar = true) } }
    }

    @Test
    fun inicioMostraOsTitulosDoPainelEOFavoritoEntraNaFileira() {
        val (sessao, catalogo) = pronto()
        compose.setContent { TelaInicio(catalogo, sessao, false, 0.dp, {}, {}, {}, {}, {}) }
        naTela("Rota de Fuga na Serra")
        assertFalse("Favoritos" in textosNaTela(compose))
        // "series:201" is the type:id key of A Casa do Vale, the same series id 201 used in the
        // sheet test.
        sessao.alternarFavorito("series:201")
        naTela("Favoritos")
        // A série aparece nos recentes e agora também nos favoritos.
        esperar { textosNaTela(compose).count { it == "A Casa do Vale" } == 2 }
    }

    @Test
    fun filmesListaOsFilmesDaCategoriaEscolhida() {
        val (sessao, catalogo) = pronto()
        var aberto: Filme? = null
        compose.setContent {
            // The Filme callback stores the opened item so the click can be checked through its
            // streamId.
            TelaConteudo(Aba.FILMES, conta, catalogo, sessao, false, 0.dp, { aberto = it }, {}, {}, {}, {}, {}, CacheDeEpg(), {}, {})
        }
        tocar("Categoria")
        tocar("Ação")
        // After choosing Ação, a comedy title leaves the grid and Ponte Partida appears. Rota de
        // Fuga na Serra stays, so it belongs to Ação as well.
        esperar { "O Casamento da Tia Neide" !in textosNaTela(compose) && "Ponte Partida" in textosNaTela(compose) }
        assertTrue("Rota de Fuga na Serra" in textosNaTela(compose))
        tocar("Ponte Partida")
        assertEquals("102", aberto?.streamId)
    }

    @Test
    fun buscaAchaOsTitulosComAPalavraEBuscaVaziaNaoAchaNada() {
        val (sessao, catalogo) = pronto()
        compose.setContent {
            TelaConteudo(Aba.SERIES, conta, catalogo, sessao, false, 0.dp, {}, {}, {}, {}, {}, {}, CacheDeEpg(), {}, {})
        }
        naTela("Plantão Noturno")
        val campo = compose.onNode(hasSetTextAction())
        campo.performTextInput("vale")
        // Typing "vale" hides Plantão Noturno and keeps A Casa do Vale.
        esperar { "Plantão Noturno" !in textosNaTela(compose) }
        assertTrue("A Casa do Vale" in textosNaTela(compose))
        campo.performTextClearance()
        // A query of three spaces counts as empty: the full list returns and no "Nada com" message
        // is shown.
        campo.performTextInput("   ")
        naTela("Plantão Noturno")
        assertFalse(textosNaTela(compose).any { it.startsWith("Nada com") })
    }

    @Test
    fun aDicaDaBuscaVaziaSegueQuandoOCatalogoVoltaMenor() {
        // Builds movie cards with ids 0, 1, 2 and so on, in order, all in category 1, each using
        // its name as the last field.
        fun filmes(vararg nomes: String) = nomes.mapIndexed { i, nome -> Cartao("movie", "$i", nome, null, "mp4", "1", nome) }
        val catalogo = EstadoCatalogo()
        runBlocking { catalogo.carregarDeTeste(filmes("Primeiro", "Segundo", "Terceiro"), emptyList(), emptyList(), emptyList(), emptyList(), emptyList()) }
        compose.setContent { BarraDeBusca("", catalogo, false, {}, {}, {}, {}) }
        // Duas trocas levam à terceira dica; o catálogo recarregado tem uma só.
        compose.mainClock.advanceTimeBy(5_300)
        // After reloading, only one title exists. The bar must still show a hint, which can only
        // be "Único" in curly quotes.
        runBlocking { catalogo.carregarDeTeste(filmes("Único"), emptyList(), emptyList(), emptyList(), emptyList(), emptyList()) }
        naTela("“Único”")
    }

    @Test
    fun fichaDaSerieMostraTemporadasEEpisodiosEMarcaOAssistido() {
        val (sessao, catalogo) = pronto()
        val serie = Serie("201", "A Casa do Vale", null, null, "11")
        val aberta = mutableStateOf<Serie?>(serie)
        compose.setContent {
            // DetalheFichaLambda returns a composable that is invoked at once. Only aberta holds
            // the series; the other state holders start empty.
            DetalheFichaLambda(
                serie, catalogo, sessao, emptyMap(), conta, false, sessao.sync, PlayerViewModel(app), MainScope(),
                mutableStateOf(EstadoSala()), mutableStateOf(null), mutableStateOf(null), mutableStateOf(null),
                mutableStateOf(emptyList()), mutableStateOf(Tela.INICIO), mutableStateOf(null), mutableStateOf(null),
                mutableStateOf(false), aberta, mutableStateOf(null),
            )()
        }
        // "Assistir · T1E1" shows that the sheet has loaded and offers the first episode of season
        // 1.
        naTela("Assistir · T1E1")
        // A ficha rola até os episódios da primeira temporada, abaixo do topo e das ações.
        esperar { rolarAte("Episódio 3") }
        assertTrue(textosNaTela(compose).any { "S01E03" in it })
        // Scrolls to the season selector first so that "Temporada 2" can be tapped.
        rolarAte("Temporada 2")
        tocar("Temporada 2")
        esperar { rolarAte("Episódio 2") && textosNaTela(compose).any { "Colheita" in it } }
        // Once season 2 is listed, its episodes replace season 1's, and "Episódio 3" no longer
        // shows.
        assertFalse("Episódio 3" in textosNaTela(compose))
        // Marks the last "Não assistido" episode. The session then records a "series:" key in
        // concluidos.
        compose.onAllNodes(hasContentDescription("Não assistido")).onLast().performClick()
        esperar { sessao.concluidos.any { it.startsWith("series:") } }
    }
}
