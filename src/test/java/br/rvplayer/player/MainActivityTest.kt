package br.rvplayer.player

import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollToKeyAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToKey
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** O app aberto pela MainActivity, como uma pessoa usa, contra os substitutos. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val senha = "senha-boa-123"

    @Before
    fun subir() {
        prepararAmbiente()
        runBlocking { Dados.sair() }
    }

    private fun contaConfirmada(): String {
        val email = "app-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, senha); Dados.sair() }
        Backend.confirmarEmail(email)
        return email
    }

    /** Roda a tela até [cond] valer (a rede corre em outras threads). */
    private fun esperar(cond: () -> Boolean) {
        val ate = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < ate) { "a tela não chegou; mostra: ${textosNaTela(compose)}" }
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(30)
        }
    }

    private fun naTela(texto: String) = esperar { texto in textosNaTela(compose) }

    private fun tocar(texto: String) {
        naTela(texto)
        val botao = compose.onNode(hasText(texto) and hasClickAction())
        runCatching { botao.performScrollTo() }
        botao.performClick()
    }

    /** Toca em [texto] de novo até [chegou] valer: a tela pode recompor ou se arrumar logo depois do toque. */
    private fun tocarAte(texto: String, chegou: () -> Boolean) = esperar {
        runCatching { tocar(texto) }
        chegou()
    }

    private fun digitar(vararg textos: String) = textos.forEachIndexed { i, texto ->
        compose.onAllNodes(hasSetTextAction())[i].performTextInput(texto)
    }

    private lateinit var activity: ComponentActivity

    private fun abrirApp(): ComponentActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { activity = it }

    private fun entrar(email: String, comSenha: String) {
        tocar("Entrar")
        naTela("Email")
        digitar(email, comSenha)
        tocar("Entrar")
    }

    /** Da porta do app até o app pronto: entra, cria o perfil e liga a conta Xtream do painel. */
    private fun chegarAoApp(): SessaoViewModel {
        val email = contaConfirmada()
        val activity = abrirApp()
        val sessao = ViewModelProvider(activity)[SessaoViewModel::class.java]
        entrar(email, senha)
        naTela("Criar seu perfil")
        digitar("Ana")
        tocar("Criar perfil")
        naTela("Servidor")
        val painel = java.net.URI(BuildConfig.LISTA_DE_DEMONSTRACAO).let { "http://${it.host}:${it.port}" }
        digitar(painel, "demo", "demo123")
        tocar("Conectar")
        esperar { sessao.etapa == Etapa.PRONTO }
        return sessao
    }

    @Test
    fun entraEscolheOPerfilPreencheOXtreamEChegaAoApp() {
        val sessao = chegarAoApp()
        assertEquals("demo", sessao.conta?.usuario)
    }

    @Test
    fun oInicioMostraOsTitulosDoPainelEAFichaDaSerieSuasTemporadas() {
        chegarAoApp()
        naTela("Rota de Fuga na Serra")
        // O início pode recompor logo depois de chegar: toca de novo até a ficha abrir.
        tocarAte("A Casa do Vale") { "2020 · 2 temporadas · Drama" in textosNaTela(compose) }
        val listas = compose.onAllNodes(hasScrollToKeyAction())
        repeat(listas.fetchSemanticsNodes().size) { runCatching { listas[it].performScrollToKey("temporadas") } }
        naTela("Temporada 2")
    }

    @Test
    fun tituloDeCategoriaBloqueadaPedeOPinEOErradoNaoAbre() {
        val sessao = chegarAoApp()
        sessao.definirPinParental("1234")
        sessao.alternarBloqueio(chaveDaCategoria("movie", "1"))
        esperar { runBlocking { Dados.controleParental() }?.bloqueadas.orEmpty().isNotEmpty() }
        // Quem criou o PIN está liberado; ao voltar ao perfil, o PIN passa a valer.
        sessao.trocarDePerfil()
        sessao.escolherPerfil(sessao.perfis.single())
        esperar { sessao.etapa == Etapa.PRONTO && sessao.perfil != null }
        // O catálogo do perfil recarrega: toca de novo até o toque cair no início novo.
        tocarAte("Rota de Fuga na Serra") { "Categoria protegida" in textosNaTela(compose) }
        "0000".forEach { tocar(it.toString()) }
        naTela("PIN errado")
        assertEquals(null, textosNaTela(compose).firstOrNull { it == "Sinopse" })
    }

    // Numa tela de celular comum os favoritos e os recentes cabem juntos no início.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun filmeESerieFavoritadosNasFichasAparecemEmSuaListaPorTipo() {
        val sessao = chegarAoApp()
        // A oferta do teste aparece uma vez por aparelho, quando o plano chega; "Agora não" a dispensa.
        esperar { sessao.plano.testeDisponivel }
        if (sessao.ofertaDeTeste) tocar("Agora não")
        for (titulo in listOf("Rota de Fuga na Serra", "A Casa do Vale")) {
            tocarAte(titulo) { compose.onAllNodes(hasContentDescription("Favoritar")).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(hasContentDescription("Favoritar")).performClick()
            esperar { compose.onAllNodes(hasContentDescription("Nos favoritos")).fetchSemanticsNodes().isNotEmpty() }
            activity.onBackPressedDispatcher.onBackPressed()
            esperar { compose.onAllNodes(hasContentDescription("Nos favoritos")).fetchSemanticsNodes().isEmpty() }
        }
        // O "Ver tudo" da fileira Favoritos do início abre Sua lista.
        tocar("Ver tudo ›")
        tocar("Favoritos")
        esperar { textosNaTela(compose).containsAll(listOf("Rota de Fuga na Serra", "A Casa do Vale")) }
        // As pílulas de tipo vêm antes das abas de mesmo nome na barra de baixo.
        compose.onAllNodes(hasText("Filmes") and hasClickAction()).onFirst().performClick()
        esperar { "A Casa do Vale" !in textosNaTela(compose) }
        naTela("Rota de Fuga na Serra")
        compose.onAllNodes(hasText("Séries") and hasClickAction()).onFirst().performClick()
        esperar { "Rota de Fuga na Serra" !in textosNaTela(compose) }
        tocar("A Casa do Vale")
        naTela("2020 · 2 temporadas · Drama")
    }

    @Test
    fun depoisDeIrAOutraAbaVoltarNoInicioPedeConfirmacaoDeNovo() {
        val sessao = chegarAoApp()
        esperar { sessao.plano.testeDisponivel }
        if (sessao.ofertaDeTeste) tocar("Agora não")
        naTela("Rota de Fuga na Serra")
        activity.onBackPressedDispatcher.onBackPressed()
        tocar("Sua lista")
        naTela("Favoritos")
        activity.onBackPressedDispatcher.onBackPressed()
        naTela("Rota de Fuga na Serra")
        activity.onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    /** Entra, cria o perfil Ana e volta da lista para a escolha de perfis. */
    private fun chegarAosPerfis(email: String) {
        abrirApp()
        entrar(email, senha)
        naTela("Criar seu perfil")
        digitar("Ana")
        tocar("Criar perfil")
        // O botão fica no fim da tela, que ainda pode estar se arrumando: toca até a escolha abrir.
        tocarAte("Trocar de perfil") { "Quem vai assistir?" in textosNaTela(compose) }
    }

    @Test
    fun criarOSegundoPerfilFechaAFolha() {
        val email = contaConfirmada()
        Backend.tornarPago(email)
        chegarAosPerfis(email)
        // O "+" de "Novo" é o único círculo tocável sem texto.
        compose.onNode(hasClickAction() and SemanticsMatcher.keyNotDefined(SemanticsProperties.Text)).performClick()
        naTela("Novo perfil")
        digitar("Beto")
        tocar("Criar perfil")
        esperar { "Beto" in textosNaTela(compose) && "Novo perfil" !in textosNaTela(compose) }
    }

    @Test
    fun oPinPostoNaEdicaoDosPerfisEPedidoAoEscolher() {
        chegarAosPerfis(contaConfirmada())
        tocar("Editar perfis")
        tocar("A")
        tocar("Alterar PIN")
        "12345678".forEach { tocar(it.toString()) }
        naTela("Os dois não batem. Comece de novo.")
        "12341234".forEach { tocar(it.toString()) }
        naTela("Perfil protegido com PIN")
        tocar("Concluir")
        tocar("A")
        naTela("Digite o PIN deste perfil.")
    }

    @Test
    fun senhaErradaMostraAMensagemDoApp() {
        val email = contaConfirmada()
        abrirApp()
        entrar(email, "senha-errada")
        naTela("E-mail ou senha incorretos.")
    }
}
