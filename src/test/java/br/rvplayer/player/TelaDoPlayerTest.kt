/*
 * Robolectric Compose tests for pieces of the player screen: the track panel, the end-of-episode
 * countdown and the busy-screen sheet. Each test renders one composable with the compose rule. It
 * then checks the player's track selection parameters, fields of a real SessaoViewModel, or
 * visible text. Substitutos.iniciarTodos() runs before every test. The screen-limit test must move
 * the session through LOGIN, PERFIS, PLAYLIST and PRONTO in that order, and it polls with esperar
 * at each step because the stage changes asynchronously.
 */
package br.rvplayer.player

import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.media3.common.C
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Backend
import br.rvplayer.substitutos.Substitutos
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

/** As peças da tela do player, pelo Compose, com o ViewModel do player e a sessão. */
@RunWith(RobolectricTestRunner::class)
class TelaDoPlayerTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: android.app.Application = ApplicationProvider.getApplicationContext()

    @Before
    fun subir() {
        Substitutos.iniciarTodos()
    }

    @Test
    fun legendaDesligadaNoPainelChegaAosParametrosDoPlayer() {
        val sessao = SessaoViewModel(app)
        val vm = PlayerViewModel(app)
        // The two MutableState<Boolean> arguments are the same pair that the sleep-timer test
        // reads as faixas and sono.
        compose.setContent { PainelDeFaixas(vm, vm.player, sessao, mutableStateOf(true), mutableStateOf(false)) }
        compose.onNodeWithText("Desligada").performClick()
        // The tap must reach the player's own trackSelectionParameters as a disabled TEXT track
        // type, not only the panel's state.
        assertTrue(C.TRACK_TYPE_TEXT in vm.player.trackSelectionParameters.disabledTrackTypes)
        // A escolha vale para os próximos vídeos: o próximo aplica "@off" e a legenda segue desligada.
        assertEquals("@off", sessao.idiomaLegenda)
        // Text is turned back on by hand to act like a fresh player. The next assertion can then
        // pass only if aplicarIdiomas applies the stored "@off" again.
        vm.player.trackSelectionParameters = vm.player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false).build()
        vm.aplicarIdiomas(sessao.idiomaAudio, sessao.idiomaLegenda)
        assertTrue(C.TRACK_TYPE_TEXT in vm.player.trackSelectionParameters.disabledTrackTypes)
    }

    @Test
    fun timerDeSonoNoPlanoBasicoAbreOsPlanos() {
        val sessao = SessaoViewModel(app)
        val vm = PlayerViewModel(app)
        val faixas = mutableStateOf(true)
        val sono = mutableStateOf(false)
        compose.setContent { PainelDeFaixas(vm, vm.player, sessao, faixas, sono) }
        // On the basic plan this tap records Recurso.TIMER as the session's plan request instead
        // of opening the timer. So sono stays false and faixas stays true.
        compose.onNodeWithText("Timer de sono").performClick()
        assertEquals(Recurso.TIMER, sessao.pedidoDePlano)
        assertFalse(sono.value)
        assertTrue(faixas.value)
    }

    @Test
    fun fimDoEpisodioEmendaOProximoDepoisDaContagem() {
        val proximo = Episodio(id = "20102", temporada = 1, numero = 2, titulo = "Raízes", ext = "mp4")
        var tocou = 0
        // With auto-advance off, the clock moves only through advanceTimeBy, so the countdown can
        // be stepped exactly.
        compose.mainClock.autoAdvance = false
        compose.setContent { FimDoEpisodio(proximo, true, true, false, { tocou++ }, {}, {}) }
        compose.onNodeWithText("Assistir agora").assertExists()
        // At 8.5 s the play callback has not fired. One more second, 9.5 s in total, fires it
        // exactly once, so the countdown ends between those two marks.
        compose.mainClock.advanceTimeBy(8_500)
        assertEquals(0, tocou)
        compose.mainClock.advanceTimeBy(1_000)
        assertEquals(1, tocou)
    }

    /**
     * Polls cond on the test thread and drains the Robolectric main looper between tries so posted
     * callbacks run. It fails through check once 15 s of wall-clock time have passed.
     */
    private fun esperar(cond: () -> Boolean) {
        val ate = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < ate) { "a condição não chegou" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun telaAlemDoLimiteDoPainelMostraAFolhaDeTelaOcupada() {
        // The panel host is the part of the demo list URL before "/demo/", used with the demo
        // credentials. The random e-mail gives each run its own account.
        val host = BuildConfig.LISTA_DE_DEMONSTRACAO.substringBefore("/demo/")
        val painel = Conta(host, "demo", "demo123")
        val email = "telas-${UUID.randomUUID()}@exemplo.com"
        // The account is created and then signed out, so the session built below has to go through
        // LOGIN itself.
        runBlocking { Dados.criarConta(email, "senha-boa-123"); Dados.sair() }
        Backend.confirmarEmail(email)
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, "senha-boa-123")
        esperar { sessao.etapa == Etapa.PERFIS }
        sessao.criarPerfil("Ana")
        esperar { sessao.etapa == Etapa.PLAYLIST }
        sessao.salvarPlaylist(painel)
        esperar { sessao.etapa == Etapa.PRONTO }
        // Este aparelho, tocando, dá sinal da sua tela; os outros não o contam como deles.
        sessao.manterTela { true }
        // The fingerprint built from the account salt and the panel is the key under which the
        // screen signals below are stored and queried.
        val impressao = runBlocking { impressaoDaCredencial(Dados.salDaConta(), painel) }
        // Waits until this device's own signal shows up in a query made as client "outro", so the
        // signal sent by manterTela has arrived.
        esperar { runBlocking { Dados.outrasTelas(impressao, "outro") }.any { it.clienteId == sessao.clienteId } }
        // O painel permite 2 telas (max_connections): com uma outra tela aberta ainda cabe.
        runBlocking { Dados.sinalDeTela("celular-da-bia", "Bia", "Celular", impressao) }
        assertNull(runBlocking { sessao.conferirTelas(false) })
        runBlocking { Dados.sinalDeTela("tv-da-bia", "Bia", "TV da sala", impressao) }
        val ocupada = runBlocking { sessao.conferirTelas(false) }!!
        assertEquals(2, ocupada.limite)
        // Quem já toca aqui só troca o que toca.
        assertNull(runBlocking { sessao.conferirTelas(true) })
        // The sheet's text counts Bia's two devices from the busy result.
        compose.setContent { FolhaTelaOcupada(ocupada, false, {}, {}, {}) }
        compose.onNodeWithText("Bia está assistindo em 2 aparelhos").assertExists()
        compose.onNodeWithText("Assistir mesmo assim").assertExists()
    }
}
