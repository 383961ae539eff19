package br.rvplayer.player

import android.os.Looper
import android.view.Choreographer
import androidx.activity.ComponentActivity
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.AndroidUiFrameClock
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import br.rvplayer.substitutos.Backend
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Do início ao player pela MainActivity, como uma pessoa usa, contra os substitutos. */
@RunWith(RobolectricTestRunner::class)
class PlayerNoAppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val senha = "senha-boa-123"
    private val painel = java.net.URI(BuildConfig.LISTA_DE_DEMONSTRACAO).let { "http://${it.host}:${it.port}" }

    @Before
    fun subir() {
        prepararAmbiente()
        runBlocking { Dados.sair() }
    }

    private fun esperar(cond: () -> Boolean) {
        val ate = System.currentTimeMillis() + 20_000
        while (!cond()) {
            check(System.currentTimeMillis() < ate) { "a tela não chegou; mostra: ${textosNaTela(compose)}" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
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

    private fun digitar(vararg textos: String) = textos.forEachIndexed { i, texto ->
        compose.onAllNodes(hasSetTextAction())[i].performTextInput(texto)
    }

    /** Abre a MainActivity, entra, cria o perfil e liga a conta Xtream do painel. */
    @OptIn(InternalComposeUiApi::class)
    private fun chegarAoApp(): PlayerViewModel {
        val email = "player-app-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, senha); Dados.sair() }
        Backend.confirmarEmail(email)
        // A janela da atividade recompõe no looper principal, como no app (o recompositor da regra
        // retomaria as corrotinas da tela na thread de IO depois de uma chamada de rede); como na
        // regra, animações infinitas param, senão o looper nunca fica ocioso. O relógio de quadros é
        // o Choreographer deste teste (o AndroidUiDispatcher guardado na thread vem de um teste anterior).
        val semAnimacoesInfinitas = object : InfiniteAnimationPolicy {
            override suspend fun <R> onInfiniteOperation(block: suspend () -> R): R =
                throw CancellationException("animações infinitas desligadas no teste")
        }
        val activity: ComponentActivity = WindowRecomposerPolicy.withFactory({
            it.createLifecycleAwareWindowRecomposer(
                semAnimacoesInfinitas + Dispatchers.Main + AndroidUiFrameClock(Choreographer.getInstance())
            )
        }) {
            Robolectric.buildActivity(MainActivity::class.java).setup().get()
        }
        val sessao = ViewModelProvider(activity)[SessaoViewModel::class.java]
        tocar("Entrar")
        naTela("Email")
        digitar(email, senha)
        tocar("Entrar")
        naTela("Criar seu perfil")
        digitar("Ana")
        tocar("Criar perfil")
        naTela("Servidor")
        digitar(painel, "demo", "demo123")
        tocar("Conectar")
        esperar { sessao.etapa == Etapa.PRONTO }
        // A oferta do teste aparece uma vez por aparelho, quando o plano chega; "Agora não" a dispensa.
        esperar { sessao.plano.testeDisponivel }
        if (sessao.ofertaDeTeste) tocar("Agora não")
        esperar { "Agora não" !in textosNaTela(compose) }
        return ViewModelProvider(activity)[PlayerViewModel::class.java]
    }

    /** No plano básico a vinheta da casa vem antes do programa: conta 5 s e "Pular" a encerra. */
    private fun pularVinhetaAteTocar(player: PlayerViewModel) = esperar {
        val textos = textosNaTela(compose)
        if ("Pular" in textos) runCatching { compose.onNode(hasText("Pular") and hasClickAction()).performClick() }
        player.player.currentMediaItem != null
    }

    private fun enderecoTocando(player: PlayerViewModel) = player.player.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun oFilmeTocadoNaFichaChegaAoExoPlayerPeloEnderecoDoPainel() {
        val player = chegarAoApp()

        // O catálogo do perfil pode recarregar logo depois de aparecer: toca até a ficha abrir.
        esperar {
            runCatching { compose.onNode(hasText("Rota de Fuga na Serra") and hasClickAction()).performClick() }
            "Assistir" in textosNaTela(compose)
        }
        tocar("Assistir")
        pularVinhetaAteTocar(player)
        assertEquals("$painel/movie/demo/demo123/101.mp4", enderecoTocando(player))
        assertEquals("Rota de Fuga na Serra", player.conteudo?.titulo)
    }

    @Test
    fun oCanalTocadoNaAbaAoVivoAbreOPlayerNoM3u8ETrocaPeloPainelDeCanais() {
        val player = chegarAoApp()
        tocar("Ao vivo")
        naTela("Todos os canais")
        tocar("Canal Notícias")
        pularVinhetaAteTocar(player)
        naTela("AO VIVO")
        naTela("Canal Notícias")
        assertTrue(textosNaTela(compose).any { it in listOf("Jornal da Manhã", "Entrevista da Hora", "Resumo do Dia") })
        assertEquals("$painel/live/demo/demo123/301.m3u8", enderecoTocando(player))

        // No celular o botão dos canais é o ícone ao lado do voltar, na barra de cima do player.
        val barra = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.top < 100f }.sortedBy { it.boundsInRoot.left }
        compose.onNode(androidx.compose.ui.test.SemanticsMatcher("o botão dos canais") { it.id == barra[1].id })
            .performClick()
        naTela("Todos os canais")
        tocar("Canal Esporte")
        esperar { player.conteudo?.titulo == "Canal Esporte" }
        assertEquals("$painel/live/demo/demo123/302.m3u8", enderecoTocando(player))
    }
}
