/*
 * Drives SessaoViewModel directly, rendering single screens with the compose rule, to check what
 * the basic and paid plans allow: the house ad before playback, the premium gate that opens the
 * plans sheet, the refused free trial and locked extra profiles. Each test gets a confirmed,
 * signed-in account with profiles from sessaoCom, waiting on the main looper at each stage because
 * network work runs on other threads. Backend.tornarPago and tornarBasico change the plan on the
 * server; the session sees the change only after signing in or after recarregarPlano.
 */
package br.rvplayer.player

import android.os.Looper
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Backend
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Planos, o teste grátis e os anúncios da casa, com a cobrança substituída (sempre o básico). */
@RunWith(RobolectricTestRunner::class)
class PlanosTest {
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
     * Only drains the main looper, polling every 20 ms for up to 15 s; it does not wait for
     * compose.
     */
    private fun esperar(cond: () -> Boolean) {
        val ate = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < ate) { "a condição não chegou" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** Uma conta confirmada, já dentro, com o perfil Ana (e Bia, quando [doisPerfis]). */
    private fun sessaoCom(pago: Boolean = false, doisPerfis: Boolean = false): Pair<SessaoViewModel, String> {
        val email = "plano-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, senha); Dados.sair() }
        Backend.confirmarEmail(email)
        // A second profile is only created here on the paid plan; the lock test drops back to
        // basic afterwards.
        if (pago || doisPerfis) Backend.tornarPago(email)
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, senha)
        // Also waits for the plan to match, so no test starts from a stale plan.
        esperar { sessao.etapa == Etapa.PERFIS && sessao.plano.premium == (pago || doisPerfis) }
        sessao.criarPerfil("Ana")
        esperar { sessao.perfis.size == 1 }
        if (doisPerfis) {
            sessao.criarPerfil("Bia")
            esperar { sessao.perfis.size == 2 }
        }
        return sessao to email
    }

    @Test
    fun noBasicoAVinhetaPassaAntesDoFilmeENaoPulaAntesDeCincoSegundos() {
        val (sessao, _) = sessaoCom()
        sessao.escolherPerfil(sessao.perfis.single())
        Thread.sleep(300)
        // The start ad arrives asynchronously after the profile is chosen.
        esperar { sessao.anuncioDoInicio != null }
        var tocou = false
        // On the basic plan the callback is held until the ad ends, so it has not run yet.
        sessao.antesDoPlay("movie", naSala = false) { tocou = true }
        val vinheta = sessao.vinheta!!
        assertFalse(tocou)
        // With the clock stopped, only advanceTimeBy moves the countdown: at 4,000 ms the skip is
        // disabled, at 5,500 ms it is enabled.
        compose.mainClock.autoAdvance = false
        compose.setContent { VinhetaDaCasa(vinheta, sessao::terminarVinheta) { sessao.tocarAnuncio(vinheta) } }
        compose.mainClock.advanceTimeBy(4_000)
        // substring matches while the label carries more than the word "Pular".
        compose.onNode(hasText("Pular", substring = true) and hasClickAction()).assertIsNotEnabled()
        compose.mainClock.advanceTimeBy(1_500)
        compose.onNode(hasText("Pular") and hasClickAction()).assertIsEnabled().performClick()
        assertTrue(tocou)
        // Ending the ad ran the held callback and cleared vinheta.
        assertNull(sessao.vinheta)
    }

    @Test
    fun pedirUmRecursoPremiumAbreOsPlanosComONomeEOTesteERecusado() {
        val (sessao, _) = sessaoCom()
        compose.setContent { AppBody(sessao, CamadaDeFolhas())() }
        var abriu = false
        // On basic the callback does not run; the plans sheet opens instead, naming the feature.
        sessao.exigePremium(Recurso.TIMER) { abriu = true }
        assertFalse(abriu)
        compose.onNodeWithText(Recurso.TIMER.titulo).assertExists()
        esperar { sessao.plano.testeDisponivel }
        compose.onNode(hasText("Começar 7 dias grátis") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        // Com o relógio parado, o aviso da recusa fica na tela até ser conferido.
        compose.mainClock.autoAdvance = false
        // Waits for the trial request to finish and the notice to be set before stepping frames.
        esperar { !sessao.iniciandoTeste && sessao.avisos.atual != null }
        esperar {
            compose.mainClock.advanceTimeByFrame()
            compose.onAllNodesWithText("O teste grátis não está disponível.").fetchSemanticsNodes().isNotEmpty()
        }
        assertFalse(sessao.plano.premium)
    }

    @Test
    fun noBasicoOsPerfisAlemDoPrimeiroFicamTravados() {
        val (sessao, email) = sessaoCom(doisPerfis = true)
        Backend.tornarBasico(email)
        sessao.recarregarPlano()
        esperar { !sessao.plano.premium }
        // Destructuring relies on perfis keeping creation order, Ana then Bia.
        val (ana, bia) = sessao.perfis
        assertFalse(sessao.perfilTravado(ana))
        assertTrue(sessao.perfilTravado(bia))
        // Choosing a locked profile records PERFIS as the plan request instead of entering it.
        sessao.escolherPerfil(bia)
        assertEquals(Recurso.PERFIS, sessao.pedidoDePlano)
    }

    @Test
    fun comOPlanoPagoNaoHaVinhetaEOsRecursosAbrem() {
        val (sessao, _) = sessaoCom(pago = true)
        sessao.escolherPerfil(sessao.perfis.single())
        var tocou = false
        // On the paid plan the callback runs at once, with no ad.
        sessao.antesDoPlay("movie", naSala = false) { tocou = true }
        assertTrue(tocou)
        assertNull(sessao.vinheta)
        var abriu = false
        sessao.exigePremium(Recurso.TIMER) { abriu = true }
        assertTrue(abriu)
        assertNull(sessao.pedidoDePlano)
    }
}
