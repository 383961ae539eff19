/*
 * Compose UI tests under Robolectric for Sua lista, profile lists, the Continuar menu and clearing
 * history, mostly backed by a real SessaoViewModel on a fresh account. tocar waits until exactly
 * one clickable node has the text, scrolls to it when it can, then clicks. Results are checked
 * through session state such as listas, ordem and avisos. The two sheets are also composed on
 * their own. FolhaDoContinuar gets callbacks that record the order they are called in.
 * FolhaLimparHistorico gets the session's counting and clearing functions.
 */
package br.rvplayer.player

import android.os.Looper
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Backend
import java.util.UUID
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
import org.robolectric.annotation.Config

/** A aba Sua lista, as listas do perfil, o menu do Continuar e a limpeza do histórico, com a sessão de verdade. */
@RunWith(RobolectricTestRunner::class)
class SuaListaTest {
    @get:Rule
    val compose = createComposeRule()

    private val app: android.app.Application = ApplicationProvider.getApplicationContext()
    private val senha = "senha-boa-123"

    @Before
    fun subir() {
        prepararAmbiente()
        runBlocking { Dados.sair() }
    }

    /**
     * Every poll also runs the main looper, so work the view model posts there keeps moving while
     * Compose waits. The wait gives up after 20 s.
     */
    private fun esperar(cond: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        cond()
    }

    /** Toca no que tem o [texto], rolando até ele quando está numa coluna que rola (a folha). */
    private fun tocar(texto: String) {
        // Waiting for exactly one match avoids an ambiguous onNode, which would fail when two
        // nodes share the text.
        esperar { compose.onAllNodes(hasText(texto) and hasClickAction()).fetchSemanticsNodes().size == 1 }
        val no = compose.onNode(hasText(texto) and hasClickAction())
        // performScrollTo fails for a node outside a scrolling container, and that failure is
        // ignored.
        runCatching { no.performScrollTo() }
        no.performClick()
    }

    /** Uma conta confirmada com o perfil "Ana" aberto. */
    private fun entrar(): SessaoViewModel {
        val email = "sualista-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, senha); Dados.sair() }
        Backend.confirmarEmail(email)
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, senha)
        esperar { sessao.etapa == Etapa.PERFIS }
        sessao.criarPerfil("Ana")
        // Also waits for the history to load, so progress written by a test is not overwritten by
        // a late load.
        esperar { sessao.etapa == Etapa.PLAYLIST && sessao.historicoCarregado }
        return sessao
    }

    private fun centro(texto: String): Offset =
        compose.onNode(hasText(texto) and hasClickAction()).fetchSemanticsNode().boundsInRoot.center

    @Test
    fun criarUmaListaComDoisTitulosRenomearReordenarEApagar() {
        val sessao = entrar()
        compose.setContent { TelaSuaLista(sessao, 0.dp, {}, {}, {}) }
        tocar("Suas listas")
        tocar("Criar uma lista")
        compose.onNode(hasSetTextAction()).performTextInput("Domingo")
        tocar("Criar")
        esperar { sessao.listas.isNotEmpty() }
        val id = sessao.listas.single().id
        // O que a folha "Salvar em" da página de um título faz.
        sessao.alternarNaLista(id, "movie:101", true, "Filme A", "")
        sessao.alternarNaLista(id, "movie:102", true, "Filme B", "")
        tocar("Domingo")
        compose.onNodeWithText("2 títulos").assertExists()

        // Segura o "Filme B" e arrasta até o lugar do "Filme A".
        val de = centro("Filme B")
        val para = centro("Filme A")
        val titulo = compose.onNode(hasText("Filme B") and hasClickAction())
        // Pressing and then "moving" by zero over 1 s holds the finger down long enough to start a
        // drag.
        titulo.performTouchInput { down(center); moveBy(Offset.Zero, delayMillis = 1_000) }
        repeat(10) {
            // The drag goes in 10 steps of a tenth of the vector, with the UI settling after each
            // step, so the list can react on the way.
            titulo.performTouchInput { moveBy((para - de) / 10f) }
            compose.waitForIdle()
        }
        titulo.performTouchInput { up() }
        // The new order is stored under "lista:<id>", with Filme B (movie:102) now first.
        esperar { sessao.ordem("lista:$id") == listOf("movie:102", "movie:101") }

        // O lápis (segundo botão do topo, depois do voltar) abre a folha da lista.
        compose.onAllNodes(hasClickAction())[1].performClick()
        compose.onNode(hasSetTextAction()).performTextClearance()
        compose.onNode(hasSetTextAction()).performTextInput("Sábado")
        tocar("Salvar")
        esperar { sessao.listas.single().nome == "Sábado" }
        compose.onAllNodes(hasClickAction())[1].performClick()
        tocar("Apagar lista")
        // Deleting takes two taps: the sheet's "Apagar lista", then the confirming "Apagar".
        tocar("Apagar")
        esperar { sessao.listas.isEmpty() }
        compose.onNodeWithText("Você não tem listas").assertExists()
    }

    @Test
    fun oModoDosFavoritosFicaGuardado() {
        val sessao = entrar()
        compose.setContent { TelaSuaLista(sessao, 0.dp, {}, {}, {}) }
        tocar("Favoritos")
        // Reads the stored mode before the click, so the check works whichever mode was saved.
        val emGrade = Prefs.suaListaEmGrade(app)
        // O botão de modo vem logo depois da última pílula de tipo.
        val nos = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
        // Finds the last clickable node whose text is a FiltroDeTipo rotulo; the mode button is
        // taken to be the next clickable node.
        val ultimoFiltro = nos.indexOfLast { no -> no.config.getOrNull(SemanticsProperties.Text)?.any { it.text in FiltroDeTipo.entries.map { f -> f.rotulo } } == true }
        compose.onAllNodes(hasClickAction())[ultimoFiltro + 1].performClick()
        assertEquals(!emGrade, Prefs.suaListaEmGrade(app))
    }

    @Test
    fun oMenuDoContinuarFazAEscolhaDepoisDeFechar() {
        // With 60_000 watched of 600_000, 540_000 ms are left, which is 9 minutes and gives the
        // "faltam 9 min" text.
        val item = ItemHistorico("movie", "101", "mp4", "Filme A", "", "", "", 0, 0, 60_000, 600_000, false)
        val feito = mutableListOf<String>()
        compose.setContent {
            FolhaDoContinuar(item, { feito += "recomecar" }, { feito += "pagina" }, { feito += "limpar" }, { feito += "fechou" })
        }
        compose.onNodeWithText("faltam 9 min").assertExists()
        tocar("Recomeçar")
        compose.waitForIdle()
        // The choice and the close are recorded in the order they were called.
        assertEquals(listOf("recomecar", "fechou"), feito)
    }

    // A folha é alta: numa tela de celular comum ela cabe inteira.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun limparUmPeriodoDoHistoricoMostraQuantosSaemAntes() {
        val sessao = entrar()
        // Both titles were written just now, so choosing the last day counts 2.
        sessao.anotarProgresso(Conteudo(tipo = "movie", streamId = "101", ext = "mp4", titulo = "Filme A"), 60_000, 600_000)
        sessao.anotarProgresso(Conteudo(tipo = "movie", streamId = "102", ext = "mp4", titulo = "Filme B"), 60_000, 600_000)
        var fechou = false
        compose.setContent {
            FolhaLimparHistorico(sessao.perfil?.nome, sessao::quantasSeriamLimpas, sessao::limparHistorico) { fechou = true }
        }
        tocar(PeriodoLimpeza.UM_DIA.rotulo)
        compose.onNodeWithText("2 títulos serão removidos.").assertExists()
        tocar("Limpar")
        // Tapping Limpar removes nothing yet; both entries stay until Confirmar.
        assertEquals(2, sessao.historico.size)
        // O "Confirmar" só vale depois da contagem de 5 segundos.
        compose.mainClock.advanceTimeBy(6_000)
        tocar("Confirmar")
        esperar { fechou && sessao.avisos.atual != null }
        assertEquals("2 itens tirados do histórico", sessao.avisos.atual?.texto)
        assertTrue(sessao.continuarOrdenado.isEmpty())
        // The title is also gone from the full history, not only from Continuar.
        assertFalse(sessao.historicoCompleto.any { it.chave == "movie:101" })
    }
}
