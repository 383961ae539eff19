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

    @OptIn(InternalComposeUiApi::class)
    @Test
    fun oFilmeTocadoNaFichaChegaAoExoPlayerPeloEnderecoDoPainel() {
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
        val player = ViewModelProvider(activity)[PlayerViewModel::class.java]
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

        // O catálogo do perfil pode recarregar logo depois de aparecer: toca até a ficha abrir.
        esperar {
            runCatching { compose.onNode(hasText("Rota de Fuga na Serra") and hasClickAction()).performClick() }
            "Assistir" in textosNaTela(compose)
        }
        tocar("Assistir")
        // No plano básico a vinheta da casa vem antes do filme: conta 5 s e "Pular" a encerra.
        esperar {
            val textos = textosNaTela(compose)
            if ("Pular" in textos) runCatching { compose.onNode(hasText("Pular") and hasClickAction()).performClick() }
            player.player.currentMediaItem != null
        }
        assertEquals(
            "$painel/movie/demo/demo123/101.mp4",
            player.player.currentMediaItem?.localConfiguration?.uri.toString(),
        )
        assertEquals("Rota de Fuga na Serra", player.conteudo?.titulo)
    }
}
