/*
 * Robolectric tests of the TV interface. The package manager reports FEATURE_LEANBACK before
 * MainActivity is built. abrirTv replaces the activity content with AppTv on a chosen tab, using
 * the activity's view models and AcoesTv that record opened cards. abrirAppNaTv runs the whole app
 * instead and moves the session from LOGIN to PRONTO. Remote keys go through tecla(), which sends
 * a down and an up event to the activity, and checks read screen text through textosNaTela. Some
 * state sits in shared objects such as TelaTv.ativa, NavegacaoTv.irParaBusca and
 * Descanso.repousando.
 */
package br.rvplayer.player

import android.Manifest
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Looper
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.view.KeyEvent
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.activity.compose.setContent
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.ViewModelProvider
import br.rvplayer.substitutos.Backend
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer

/** A TV: a MainActivity num aparelho leanback, com AppTv como AppPronto a chama, contra o painel substituto. */
@RunWith(RobolectricTestRunner::class)
class TvTest {
    @get:Rule
    val regra = createEmptyComposeRule()
    /**
     * Set by both setups. tecla() dispatches keys through it.
     */
    private lateinit var activity: MainActivity

    private val conta = Conta(BuildConfig.LISTA_DE_DEMONSTRACAO.substringBefore("/demo/"), "demo", "demo123")
    /**
     * Cards handed to abrirCartao collect here, so a test can tell whether OK opened one.
     */
    private var abertos = mutableListOf<Cartao>()

    /** AppTv na aba dada, com o catálogo do painel. */
    private fun abrirTv(aba: Aba, descansoMinutos: Int = 0) {
        prepararAmbiente()
        // The leanback feature is set before MainActivity is built, so the activity starts on a
        // leanback device.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // The catalogue loads inside runBlocking, before setContent renders anything.
        val catalogo = EstadoCatalogo().apply { runBlocking { carregar(conta) } }
        // Both view models are scoped to the activity through its ViewModelProvider.
        val sessao = ViewModelProvider(activity)[SessaoViewModel::class.java]
        val player = ViewModelProvider(activity)[PlayerViewModel::class.java]
        activity.setContent {
            TelaTv.ativa = true
            val acoes = remember {
                AcoesTv(
                    abrirCartao = { abertos += it }, assistir = {}, retomar = {}, menuContinuar = {},
                    menuRapido = {}, salvarEmLista = {}, abrirCanal = {}, detalharCanal = {}, escolhaPorMim = {},
                    entrarEmSala = {},
                )
            }
            CompositionLocalProvider(LocalEhTv provides true) {
                // The tab lambda sends INICIO to InicioTv and every other tab to CatalogoTv.
                // descansoMinutos sets how long without keys passes before DescansoTv takes over.
                AppTv(
                    aba, true, false, player, {}, acoes,
                    { if (it == Aba.INICIO) InicioTv(sessao, catalogo, conta, acoes) else CatalogoTv(it, sessao, catalogo, conta, acoes) },
                    { BuscaDaTv(catalogo, acoes, conta) },
                    descansoMinutos, false,
                    { DescansoTv(catalogo) },
                )
            }
        }
        regra.waitForIdle()
    }

    /** O app inteiro num aparelho leanback: entra ([paga] pelo código de teste), cria o perfil e liga a conta do painel. */
    private fun abrirAppNaTv(paga: Boolean = false): SessaoViewModel {
        prepararAmbiente()
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setSystemFeature(PackageManager.FEATURE_LEANBACK, true)
        val email = "tv-${UUID.randomUUID()}@exemplo.com"
        // Signs out first, so nothing from an earlier test remains. It then creates the account
        // and signs out again, so the session has to log in.
        runBlocking { Dados.sair(); Dados.criarConta(email, "senha-boa-123"); Dados.sair() }
        Backend.confirmarEmail(email)
        // tornarPago marks the account as paid before login. The room test needs this.
        if (paga) Backend.tornarPago(email)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val sessao = ViewModelProvider(activity)[SessaoViewModel::class.java]
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, "senha-boa-123")
        esperar { sessao.etapa == Etapa.PERFIS }
        sessao.criarPerfil("Ana")
        esperar { sessao.etapa == Etapa.PLAYLIST }
        sessao.salvarPlaylist(conta)
        esperar { sessao.etapa == Etapa.PRONTO }
        return sessao
    }

    private fun esperar(cond: () -> Boolean) {
        val ate = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < ate) { "não chegou; a tela mostra: ${textosNaTela(regra)}" }
            shadowOf(Looper.getMainLooper()).idle()
            regra.waitForIdle()
            Thread.sleep(20)
        }
    }

    /** Uma tecla do controle, pela MainActivity; diz se ela a consumiu. */
    private fun tecla(codigo: Int): Boolean {
        // Returns whether the down event was consumed. The up event is still sent so handlers see
        // a complete key press.
        val consumida = activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, codigo))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, codigo))
        regra.waitForIdle()
        return consumida
    }

    /**
     * Waits at most 5 s, shorter than the 15 s that esperar allows.
     */
    private fun naTela(texto: String) = regra.waitUntil(5_000) { texto in textosNaTela(regra) }

    @Test
    fun oAppNaTvMostraOMenuLateralEAsSetasLevamOOkAFichaDoFilme() {
        val sessao = abrirAppNaTv()
        // A oferta do teste aparece uma vez por aparelho, quando o plano chega; "Agora não" a dispensa.
        esperar { sessao.plano.testeDisponivel }
        // The trial offer is checked only after the plan has arrived. When present, "Agora não" is
        // triggered through its OnClick semantics action.
        if (sessao.ofertaDeTeste) {
            esperar { "Agora não" in textosNaTela(regra) }
            regra.onNode(hasText("Agora não") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        }
        esperar { "Agora não" !in textosNaTela(regra) && "Rota de Fuga na Serra" in textosNaTela(regra) }
        abrirFichaDoSegundoFilme()
        esperar { "Uma festa de família sai do controle." in textosNaTela(regra) }
    }

    /** Do início: voltar abre o menu lateral, duas setas para baixo e o OK vão a Filmes, a seta e o OK abrem o segundo filme. */
    private fun abrirFichaDoSegundoFilme() {
        tecla(KeyEvent.KEYCODE_BACK)
        naTela("Sua lista")
        tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        tecla(KeyEvent.KEYCODE_DPAD_DOWN)
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        // Waits until the menu has closed and the Filmes tab shows "Comédia" before moving right.
        esperar { "Comédia" in textosNaTela(regra) && "Sua lista" !in textosNaTela(regra) }
        tecla(KeyEvent.KEYCODE_DPAD_RIGHT)
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
    }

    @Test
    fun oDonoDeUmaSalaNovaNaTvVoltaDoCodigoEChegaAoPlayerPeloMenu() {
        val sessao = abrirAppNaTv(paga = true)
        esperar { sessao.plano.pago && "Rota de Fuga na Serra" in textosNaTela(regra) }
        abrirFichaDoSegundoFilme()
        esperar { "Criar sala" in textosNaTela(regra) }
        regra.onNode(hasText("Criar sala") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        esperar { "Código da sala" in textosNaTela(regra) }
        // Voltar do código leva ao início com a sala de pé; "Na sala", no menu, abre o player dela.
        tecla(KeyEvent.KEYCODE_BACK)
        esperar { "Código da sala" !in textosNaTela(regra) && "Rota de Fuga na Serra" in textosNaTela(regra) }
        // The room still has a code after going back, so leaving the code screen did not end it.
        assertTrue(sessao.sync.estado.value.codigo != null)
        tecla(KeyEvent.KEYCODE_BACK)
        esperar { "Na sala" in textosNaTela(regra) }
        regra.onNode(hasText("Na sala") and hasClickAction()).performSemanticsAction(SemanticsActions.OnClick)
        val codigo = sessao.sync.estado.value.codigo!!
        // The room's player shows text that starts with "Sala " followed by the code.
        esperar { textosNaTela(regra).any { it.startsWith("Sala $codigo") } }
    }

    @Test
    fun buscaComAsTeclasDaTelaAchaOTitulo() {
        abrirTv(Aba.INICIO)
        // Incrementing the shared counter tells the TV interface to go to search.
        NavegacaoTv.irParaBusca++
        naTela("Digite para buscar filmes, séries e canais.")
        "ponte".forEach { regra.onNodeWithText(it.toString()).performClick() }
        naTela("Filmes (1)")
        assertTrue("Ponte Partida" in textosNaTela(regra))
    }

    @Test
    fun teclaDeVozAbreACamadaEAFraseViraBusca() {
        val app = RuntimeEnvironment.getApplication()
        // A recognition service component is registered with the RecognitionService intent filter,
        // and RECORD_AUDIO is granted, so a recognizer can be found.
        val servico = ComponentName("br.reconhecedor", "br.reconhecedor.Servico")
        shadowOf(app.packageManager).addServiceIfNotPresent(servico)
        shadowOf(app.packageManager).addIntentFilterForService(servico, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        abrirTv(Aba.INICIO)
        // The search key must be consumed and open the voice layer.
        assertTrue(tecla(KeyEvent.KEYCODE_SEARCH))
        naTela("Fale o que procurar")
        val resultado = Bundle().apply {
            putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf("casa do vale"))
        }
        // The latest recognizer returns "casa do vale" as its result. The phrase becomes a search
        // that lists one series.
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(resultado)
        naTela("Séries (1)")
        assertTrue("A Casa do Vale" in textosNaTela(regra))
    }

    @Test
    fun descansoEntraSemTeclasEATeclaSeguinteSoAcorda() {
        abrirTv(Aba.FILMES, descansoMinutos = 1)
        assertFalse(Descanso.repousando)
        // With descansoMinutos = 1, 61 s without keys passes the one-minute mark. Rest starts and
        // shows "RV".
        regra.mainClock.advanceTimeBy(61_000)
        regra.waitForIdle()
        assertTrue(Descanso.repousando)
        assertTrue("RV" in textosNaTela(regra))
        // A tecla que acorda é consumida: o OK não abre o cartão focado.
        assertTrue(tecla(KeyEvent.KEYCODE_DPAD_CENTER))
        assertFalse(Descanso.repousando)
        assertTrue(abertos.isEmpty())
        // The next OK reaches the focused card and opens it, so abertos now holds exactly one
        // card.
        tecla(KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(1, abertos.size)
    }
}
