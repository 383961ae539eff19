/*
 * Drives device pairing and device management end to end against the Substitutos servers: a TV
 * signing in through a phone, a playlist moving between devices, the devices page, and the sheet a
 * removed device sees. subir prepares every test by starting the servers, signing Dados out and
 * giving Robolectric an internet-capable network. Helpers create a confirmed account, walk a
 * SessaoViewModel from LOGIN to PRONTO, and let an outside device call the backend over raw HTTP.
 * Every wait goes through esperar, which runs queued main-looper work before checking its
 * condition. The view models in a test share one backend client, so the order of calls matters.
 */
package br.rvplayer.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Backend
import br.rvplayer.substitutos.Substitutos
import io.github.jan.supabase.postgrest.postgrest
import java.net.HttpURLConnection
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * A TV que entra pelo celular, a lista que vai de um aparelho a outro, a página de dispositivos e
 * a folha do aparelho desconectado, contra os substitutos. Um processo tem um cliente do backend só:
 * o "celular" e a "TV" são dois SessaoViewModel que se revezam nele (a aprovação do celular vai antes
 * da consulta da TV), e um aparelho de fora do app fala HTTP direto com o substituto.
 */
@RunWith(RobolectricTestRunner::class)
class AparelhosTest {
    /**
     * Hosts the screens each test sets with setContent; its waitUntil underlies every wait here.
     */
    @get:Rule
    val compose = createComposeRule()

    /**
     * The application context handed to every SessaoViewModel and to the connectivity and
     * preferences lookups.
     */
    private val app: android.app.Application = ApplicationProvider.getApplicationContext()
    private val senha = "senha-boa-123"
    private val painel = Conta(BuildConfig.LISTA_DE_DEMONSTRACAO.substringBefore("/demo/"), "demo", "demo123")

    @Before
    fun subir() {
        // Dados holds one session for the whole process, so signing out here stops a session from
        // an earlier test leaking into this one.
        Substitutos.iniciarTodos()
        runBlocking { Dados.sair() }
        // Registers INTERNET as a capability of the shadow's active network, so code that reads
        // the active network's capabilities finds a connection.
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capacidades = ShadowNetworkCapabilities.newInstance()
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capacidades)
    }

    /**
     * Polls for up to 20 seconds, and waitUntil throws if cond never turns true. Idling the main
     * looper on each poll runs posted callbacks first, which is how asynchronous results reach
     * etapa and the screen.
     */
    private fun esperar(cond: () -> Boolean) = compose.waitUntil(20_000) {
        shadowOf(Looper.getMainLooper()).idle()
        cond()
    }

    /**
     * onNode demands exactly one match, so a text shown on two clickable nodes, or on none, fails
     * the test.
     */
    private fun tocar(texto: String) = compose.onNode(hasText(texto) and hasClickAction()).performClick()

    /**
     * Scrolls the node into view first, for buttons that may lie below the visible part of a
     * scrolling page.
     */
    private fun rolarETocar(texto: String) = compose.onNode(hasText(texto) and hasClickAction()).performScrollTo().performClick()

    /**
     * A random address keeps accounts apart on the shared backend. The account is signed out and
     * then confirmed through Backend, so a later sign-in passes the email-confirmation check.
     */
    private fun contaConfirmada(): String {
        val email = "aparelhos-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, senha); Dados.sair() }
        Backend.confirmarEmail(email)
        return email
    }

    /** Entra no app com o perfil "Ana"; com [lista], guarda a conta do painel como a lista dela. */
    private fun entrar(email: String, lista: Boolean): SessaoViewModel {
        // Each wait has to finish before the next call, because entrar, criarPerfil and
        // salvarPlaylist act on the step the session has reached: LOGIN, then PERFIS, then
        // PLAYLIST, and PRONTO only once a playlist is saved.
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, senha)
        esperar { sessao.etapa == Etapa.PERFIS }
        sessao.criarPerfil("Ana")
        esperar { sessao.etapa == Etapa.PLAYLIST }
        if (lista) {
            sessao.salvarPlaylist(painel)
            esperar { sessao.etapa == Etapa.PRONTO }
        }
        return sessao
    }

    /**
     * Talks to the backend with HttpURLConnection instead of the app's client. That lets a second
     * device act with its own token while the app keeps its session. Reading inputStream throws on
     * an error status, so a failed call fails the test.
     */
    private fun http(metodo: String, caminho: String, token: String, corpo: String? = null): String {
        val c = URL("$SUPABASE_URL/$caminho").openConnection() as HttpURLConnection
        c.requestMethod = metodo
        c.setRequestProperty("apikey", SUPABASE_CHAVE)
        c.setRequestProperty("Authorization", "Bearer $token")
        c.setRequestProperty("Content-Type", "application/json")
        if (corpo != null) {
            c.doOutput = true
            c.outputStream.use { it.write(corpo.toByteArray()) }
        }
        return c.inputStream.bufferedReader().use { it.readText() }
    }

    /** A "TV da sala", fora do app: entra com a conta e se registra como aparelho; devolve o token. */
    private fun tvDaSala(email: String): String {
        // For the password grant, the bearer sent is the public key itself; access_token from the
        // JSON reply becomes the token for later calls.
        val token = JSONObject(http("POST", "auth/v1/token?grant_type=password", SUPABASE_CHAVE,
            """{"email":"$email","password":"$senha"}""")).getString("access_token")
        // Registers under cliente_id "tv-da-sala" with the name "TV da sala", the text the
        // devices-page tests wait for and then expect gone.
        http("POST", "functions/v1/registrar-aparelho", token, """{"cliente_id":"tv-da-sala","nome":"TV da sala","plataforma":"tv"}""")
        return token
    }

    /**
     * Names of the devices that Dados lists for the account currently signed in.
     */
    private fun aparelhos() = runBlocking { Dados.dispositivos() }.map { it.nome }

    /** As letras do código (uma caixa por letra) que a tela mostra. */
    private fun letrasNaTela() = compose.onAllNodes(SemanticsMatcher("uma letra") {
        it.config.getOrNull(SemanticsProperties.Text)?.singleOrNull()?.text?.length == 1
    }).fetchSemanticsNodes().joinToString("") { it.config[SemanticsProperties.Text].single().text }

    @Test
    fun aTvMostraUmCodigoOCelularAprovaEATvEntraComAListaDoPerfil() {
        // The TV view model is created and reaches LOGIN before the phone signs in. It therefore
        // starts signed out, and later enters only through the pairing.
        val email = contaConfirmada()
        val tv = SessaoViewModel(app)
        esperar { tv.etapa == Etapa.LOGIN }
        val celular = entrar(email, lista = true)
        // O registro do celular fica como o de outro aparelho: no básico, a TV toma a vaga dele.
        runBlocking {
            supabase.postgrest["dispositivos"].update({ set("cliente_id", "celular-da-ana") }) {
                filter { eq("cliente_id", celular.clienteId) }
            }
        }
        // The phone's sheet is composed only after the code is read, so at that moment
        // letrasNaTela sees just the TV's six letters.
        var celularAberto by mutableStateOf(false)
        compose.setContent {
            Box {
                // LocalEhTv set to true lays out the login screen as the TV does, with the "Entrar
                // pelo celular" option.
                CompositionLocalProvider(LocalEhTv provides true) {
                    TelaLogin(tv.erro, tv.ocupado, tv::entrar, AppEntrouPeloPareamento(tv))
                }
                if (celularAberto) {
                    FolhaLiberarNaTv(PedidoDeLiberacao(""), celular.perfil?.nome, LacrarListaRef(celular), celular.limiteDeAparelhos) {}
                }
            }
        }
        tocar("Entrar pelo celular")
        compose.waitUntil(20_000) { letrasNaTela().length == 6 }
        val codigo = letrasNaTela()
        celularAberto = true
        // The sheet's code field is the only node with a set-text action. Its six-character text
        // is one entry longer than one letter, so letrasNaTela skips it.
        compose.onNode(hasSetTextAction()).performTextInput(codigo)
        tocar("Entrar na TV e sair deste celular")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("É o mesmo, liberar")).fetchSemanticsNodes().isNotEmpty() }
        // O celular mostra as quatro letras que a TV mostra na conferência.
        val naTv = compose.onNode(hasText("conferência", substring = true)).fetchSemanticsNode()
            .config[SemanticsProperties.Text].single().text.substringAfter("conferência ")
        // naTv is the text after "conferência " on the TV; the letters after the first six are the
        // ones the phone shows.
        assertEquals(naTv, letrasNaTela().drop(6))
        tocar("É o mesmo, liberar")
        esperar { tv.etapa == Etapa.PRONTO }
        compose.onNodeWithText("A TV já pode entrar com a sua conta.").assertExists()
        assertEquals("Lista recebida", tv.avisos.atual?.texto)
        assertEquals(painel.usuario, tv.conta?.usuario)
        // Only the TV's clienteId may remain on the account, so the phone's renamed record must
        // have been dropped.
        assertEquals(listOf(tv.clienteId), runBlocking { Dados.dispositivos() }.map { it.clienteId })
    }

    @Test
    fun codigoErradoOuVencidoERecusadoComAMensagemDoApp() {
        // The phone account has no playlist; this test needs only the sheet's error messages.
        val celular = entrar(contaConfirmada(), lista = false)
        // Creates a pairing code as a TV would, giving the link that a scanned QR would carry.
        val daTv = runBlocking { Pareamento.criar("TV da sala") }
        var pedido by mutableStateOf(PedidoDeLiberacao(""))
        compose.setContent {
            // key(pedido) discards and rebuilds the sheet when pedido changes, so the new request
            // is read from scratch rather than kept from the first attempt.
            androidx.compose.runtime.key(pedido) {
                FolhaLiberarNaTv(pedido, null, LacrarListaRef(celular), celular.limiteDeAparelhos) {}
            }
        }
        // A code that was never issued is answered with the not-found message.
        compose.onNode(hasSetTextAction()).performTextInput("000000")
        tocar("Entrar na TV e sair deste celular")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Não consegui achar esse código.")).fetchSemanticsNodes().isNotEmpty() }
        // O QR lido na câmera traz o link do código; este venceu antes de o celular aprovar.
        Backend.expirarCodigos()
        // The !! fails the test if the link does not parse into a request.
        pedido = pedidoDoLink(daTv.link)!!
        tocar("Entrar na TV e sair deste celular")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("Não consegui liberar. Tente de novo.")).fetchSemanticsNodes().isNotEmpty() }
        // The backend reports the code as Expirado, which matches the generic refusal shown above.
        assertEquals(Pareamento.Estado.Expirado, runBlocking { Pareamento.consultar(daTv) })
    }

    @Test
    fun outroAparelhoRecebeAListaDoPerfilPeloCodigo() {
        val email = contaConfirmada()
        // The account is made paid; the second session below waits until its plan reports premium.
        Backend.tornarPago(email)
        val celular = entrar(email, lista = true)
        // O outro aparelho está na conta com o perfil "Bia", ainda sem lista.
        val outro = SessaoViewModel(app)
        esperar { outro.etapa == Etapa.PRONTO && outro.plano.premium }
        outro.criarPerfil("Bia")
        esperar { outro.perfis.size == 2 }
        outro.escolherPerfil(outro.perfis.single { it.nome == "Bia" })
        esperar { outro.etapa == Etapa.PLAYLIST }
        var celularAberto by mutableStateOf(false)
        compose.setContent {
            Box {
                // The receiving sheet shows the code that the phone then types in; receberLista
                // delivers the playlist into outro.
                FolhaReceberLista(outro::receberLista) {}
                if (celularAberto) {
                    FolhaLiberarNaTv(PedidoDeLiberacao(""), celular.perfil?.nome, LacrarListaRef(celular), celular.limiteDeAparelhos) {}
                }
            }
        }
        compose.waitUntil(20_000) { letrasNaTela().length == 6 }
        val codigo = letrasNaTela()
        celularAberto = true
        compose.onNode(hasSetTextAction()).performTextInput(codigo)
        tocar("Liberar esta conta na TV")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("É o mesmo, liberar")).fetchSemanticsNodes().isNotEmpty() }
        tocar("É o mesmo, liberar")
        esperar { outro.etapa == Etapa.PRONTO }
        compose.onNodeWithText("A lista já está no outro aparelho.").assertExists()
        assertEquals(painel.usuario, outro.conta?.usuario)
        // The playlist lands on the profile chosen on the receiving device, not on the phone's
        // "Ana".
        assertEquals("Bia", outro.perfil?.nome)
    }

    @Test
    fun aListaDoPerfilFicaCifradaNoAparelhoEVoltaNaProximaAbertura() {
        entrar(contaConfirmada(), lista = true)
        // Joins every stored value of the "cofre_de_listas" preferences, so the test fails if the
        // panel's password or user appears in them as plain text.
        val guardado = app.getSharedPreferences("cofre_de_listas", Context.MODE_PRIVATE).all.values.joinToString()
        assertFalse(painel.senha in guardado || painel.usuario in guardado)
        // A fresh view model reaches PRONTO and recovers the same password, so the stored form can
        // be read back on the next start.
        val depois = SessaoViewModel(app)
        esperar { depois.etapa == Etapa.PRONTO }
        assertEquals(painel.senha, depois.conta?.senha)
    }

    @Test
    fun removerUmAparelhoNaPaginaTiraEleDaConta() {
        val email = contaConfirmada()
        Backend.tornarPago(email)
        val celular = entrar(email, lista = false)
        tvDaSala(email)
        compose.setContent { DispositivosTela(celular) {} }
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("TV da sala")).fetchSemanticsNodes().isNotEmpty() }
        // Clicks the clickable node that sits beside the "TV da sala" text, the action for that
        // row, and then the "Remover" it offers.
        compose.onNode(hasClickAction() and hasAnySibling(hasText("TV da sala"))).performClick()
        tocar("Remover")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("TV da sala")).fetchSemanticsNodes().isEmpty() }
        // Only this device remains, under the name nomeDoAparelho gives.
        assertEquals(listOf(nomeDoAparelho()), aparelhos())
    }

    @Test
    fun desconectarOsOutrosDeixaSoEsteAparelho() {
        val email = contaConfirmada()
        Backend.tornarPago(email)
        val celular = entrar(email, lista = false)
        tvDaSala(email)
        compose.setContent { DispositivosTela(celular) {} }
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("TV da sala")).fetchSemanticsNodes().isNotEmpty() }
        rolarETocar("Desconectar os outros")
        rolarETocar("Confirmar")
        compose.waitUntil(20_000) { compose.onAllNodes(hasText("TV da sala")).fetchSemanticsNodes().isEmpty() }
        assertEquals(listOf(nomeDoAparelho()), aparelhos())
        // O botão de ler o QR da TV diz o que faz e abre o leitor.
        rolarETocar("Ler QR da TV")
        compose.onNodeWithText("Aponte para o código da TV").assertExists()
    }

    @Test
    fun oAparelhoTiradoDaContaPorOutroVeAFolhaEVoltaAoLogin() {
        val email = contaConfirmada()
        Backend.tornarPago(email)
        val celular = entrar(email, lista = true)
        val token = tvDaSala(email)
        // A TV tira o celular da conta pela página de dispositivos dela.
        val doCelular = JSONArray(http("GET", "rest/v1/dispositivos?cliente_id=eq.${celular.clienteId}", token))
        http("DELETE", "rest/v1/dispositivos?id=eq.${doCelular.getJSONObject(0).getString("id")}", token)
        // The phone learns of the removal only when it contacts the backend again, so this call
        // comes before waiting for revogado.
        celular.apresentarAparelho()
        esperar { celular.revogado }
        // The sheet is composed only while revogado is true. aceitarRevogacao is its close action,
        // and tapping "Entendi" sends the session back to LOGIN.
        compose.setContent { if (celular.revogado) Folha(celular::aceitarRevogacao) { SessaoRevogadaContent(celular) } }
        compose.onNodeWithText("Este aparelho foi desconectado").assertExists()
        tocar("Entendi")
        esperar { celular.etapa == Etapa.LOGIN }
    }
}
