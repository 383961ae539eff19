/*
 * Robolectric Compose tests for the Perfil tab and its pages, hosted in a ComponentActivity so
 * that recreation, activity results and package manager settings can be checked. Most tests call
 * entrar() to create, confirm and log into a fresh account with one profile. They then call
 * mostrar() to render TelaPerfil and drive it by visible text through tocar(). Persistence is
 * checked by building a new SessaoViewModel over the same application and reading the value back.
 * Before each test prepararAmbiente() runs and Dados signs out.
 */
package br.rvplayer.player

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Backend
import java.io.ByteArrayOutputStream
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A aba Perfil e as páginas dela, com a sessão de verdade contra os substitutos. */
@RunWith(RobolectricTestRunner::class)
class TelaPerfilTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()

    private val app: android.app.Application = ApplicationProvider.getApplicationContext()
    private val senha = "senha-boa-123"
    /**
     * Two movie categories with ids 7 and 8. The tests expect keys of the form type:id, so Terror
     * becomes "movie:7".
     */
    private val categorias = mapOf("movie" to listOf(Categoria("7", "Terror"), Categoria("8", "Comédia")))

    @Before
    fun subir() {
        prepararAmbiente()
        runBlocking { Dados.sair() }
    }

    /**
     * Waits up to 20 s through the compose rule and drains the main looper on each check so posted
     * work runs.
     */
    private fun esperar(cond: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        cond()
    }

    /** Toca no que tem o [texto], rolando até ele quando está numa coluna que rola. */
    private fun tocar(texto: String) {
        val no = compose.onNode(hasText(texto) and hasClickAction())
        // Scrolling throws when the node is not in a scrollable container. runCatching swallows
        // that, and the click still happens.
        runCatching { no.performScrollTo() }
        no.performClick()
    }

    /**
     * Set by entrar() so the account-deletion test can later try to log in with the same address.
     */
    private var email = ""

    /**
     * Stops at the PLAYLIST step and never calls salvarPlaylist. The profile screens are exercised
     * with no panel saved.
     */
    private fun entrar(): SessaoViewModel {
        email = "perfil-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, senha); Dados.sair() }
        Backend.confirmarEmail(email)
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, senha)
        esperar { sessao.etapa == Etapa.PERFIS }
        sessao.criarPerfil("Ana")
        esperar { sessao.etapa == Etapa.PLAYLIST }
        return sessao
    }

    private fun mostrar(sessao: SessaoViewModel, naSala: Boolean = false, aoSairDaSala: () -> Unit = {}) =
        compose.setContent {
            // The room state is fixed to code ABCD with two people. Only naSala and aoSairDaSala
            // vary between tests.
            TelaPerfil(sessao, EstadoSala(codigo = "ABCD", pessoas = 2), naSala, 0.dp, {}, {}, aoSairDaSala, {}, {}, {}, categorias)
        }

    @Test
    fun pinParentalECategoriaTrancadaPedemOPinAosTitulosDela() {
        val sessao = entrar()
        mostrar(sessao)
        tocar("Configurações")
        tocar("Controle parental")
        // Taps every digit of 1234 on the keypad, two full passes, before waiting for the session
        // to report a parental PIN.
        repeat(2) { "1234".forEach { tocar(it.toString()) } }
        esperar { sessao.temPinParental }
        // With the parental page open, tapping a category locks it. Terror has id 7, so the stored
        // key is "movie:7".
        tocar("Terror")
        assertEquals(listOf("movie:7"), sessao.controleParental.bloqueadas)
        // Gives the save half a second before a fresh session reads it back.
        Thread.sleep(500)
        // O app aberto de novo: um título da categoria trancada pede o PIN.
        val depois = SessaoViewModel(app)
        esperar { depois.temPinParental && depois.filtroDoPerfil.bloqueadas.isNotEmpty() }
        // The sixth Cartao argument is the category id. The card in 7 needs the PIN; the card in 8
        // does not.
        val terror = Cartao("movie", "101", "Filme", null, "mp4", "7", "filme")
        val comedia = Cartao("movie", "102", "Outro", null, "mp4", "8", "outro")
        assertTrue(depois.filtroDoPerfil.pedePin(terror))
        assertFalse(depois.filtroDoPerfil.pedePin(comedia))
        // A freshly built session starts with the parental lock still closed.
        assertFalse(depois.parentalDesbloqueado)
    }

    @Test
    fun umaPreferenciaFicaDepoisDeRecriar() {
        val sessao = entrar()
        val antes = sessao.somDasPrevias
        mostrar(sessao)
        tocar("Configurações")
        tocar("Reprodução")
        tocar("Som das prévias")
        assertEquals(!antes, sessao.somDasPrevias)
        // Recreating the activity and then reading from a new SessaoViewModel shows that the
        // toggle was stored, not just held in the old view model.
        compose.activityRule.scenario.recreate()
        assertEquals(!antes, SessaoViewModel(app).somDasPrevias)
    }

    @Test
    fun oIconeEscolhidoLigaSoOAliasDele() {
        compose.setContent { EscolhaDoIcone() }
        // MENTA is the alias in use before any choice. After Coral is chosen, the MENTA
        // component's setting is 2, which is PackageManager.COMPONENT_ENABLED_STATE_DISABLED.
        assertEquals(IconeDoApp.MENTA, IconeDoApp.atual(app))
        compose.onNode(hasContentDescription("Ícone Coral")).performClick()
        assertEquals(IconeDoApp.CORAL, IconeDoApp.atual(app))
        assertEquals(2, app.packageManager.getComponentEnabledSetting(IconeDoApp.MENTA.componente(app)))
    }

    @Test
    fun categoriaFixadaSobeNoFiltroDoPerfil() {
        val sessao = entrar()
        mostrar(sessao)
        tocar("Configurações")
        tocar("Categorias")
        // The second clickable "Fixar" node is the one for Terror, as the expected "movie:7"
        // shows.
        compose.onAllNodes(hasText("Fixar") and hasClickAction())[1].performClick()
        assertEquals(listOf("movie:7"), sessao.filtroDoPerfil.fixadas)
        // Listing movie categories through the profile filter puts the pinned Terror first.
        assertEquals(listOf("Terror", "Comédia"), sessao.filtroDoPerfil.categorias("movie", categorias.getValue("movie")).map { it.nome })
    }

    @Test
    fun aFotoRecortadaViraAFotoDoPerfil() {
        val sessao = entrar()
        mostrar(sessao)
        tocar("Editar perfil")
        tocar("Trocar foto")
        // A galeria devolve uma imagem.
        val uri = Uri.parse("content://galeria/foto.png")
        // A 300 by 200 PNG is encoded in memory. The shadow content resolver returns it for the
        // gallery uri.
        val png = ByteArrayOutputStream().also {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
        }.toByteArray()
        shadowOf(app.contentResolver).registerInputStream(uri, png.inputStream())
        val atividade = shadowOf(compose.activity)
        // "Trocar foto" started an activity for result. Its intent is answered with RESULT_OK and
        // the uri, as an image picker would answer it.
        val pedido = atividade.nextStartedActivityForResult
        atividade.receiveResult(pedido.intent, Activity.RESULT_OK, Intent().setData(uri))
        tocar("Usar foto")
        // The photo is saved asynchronously. The current profile and the only listed profile must
        // both end up with a fotoUrl.
        esperar { sessao.perfil?.fotoUrl != null }
        assertNotNull(sessao.perfis.single().fotoUrl)
    }

    @Test
    fun sairDaSalaVoltaAoPerfil() {
        val sessao = entrar()
        var saiu = false
        // The trailing lambda is aoSairDaSala and records that leaving was requested.
        mostrar(sessao, naSala = true) { saiu = true }
        tocar("Sala")
        compose.onNodeWithText("Sala ABCD").assertExists()
        tocar("Sair da sala")
        assertTrue(saiu)
        // After leaving the room, the tab falls back to the profile page, where "Editar perfil" is
        // shown.
        compose.onNodeWithText("Editar perfil").assertExists()
    }

    @Test
    fun sairDaContaVoltaAoLogin() {
        val sessao = entrar()
        mostrar(sessao)
        tocar("Sair da conta")
        esperar { sessao.etapa == Etapa.LOGIN }
        assertEquals(null, sessao.perfil)
    }

    @Test
    fun excluirAContaVoltaAoLoginEOLoginSome() {
        val sessao = entrar()
        mostrar(sessao)
        tocar("Excluir conta")
        // The clock moves 6 s ahead before the confirming tap. The second clickable "Excluir
        // conta" node is the confirmation.
        compose.mainClock.advanceTimeBy(6_000)
        compose.onAllNodes(hasText("Excluir conta") and hasClickAction())[1].performClick()
        esperar { sessao.etapa == Etapa.LOGIN }
        // Logging in with the deleted account's e-mail and password must throw, so isFailure is
        // true.
        assertTrue(runCatching { runBlocking { Dados.entrar(email, senha) } }.isFailure)
    }
}
