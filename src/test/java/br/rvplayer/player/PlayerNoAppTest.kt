package br.rvplayer.player

import android.os.Looper
import android.view.Choreographer
import androidx.activity.ComponentActivity
import androidx.compose.ui.InternalComposeUiApi
import androidx.compose.ui.platform.AndroidUiFrameClock
import androidx.compose.ui.platform.InfiniteAnimationPolicy
import androidx.compose.ui.platform.WindowRecomposerPolicy
import androidx.compose.ui.platform.createLifecycleAwareWindowRecomposer
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onLast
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
import org.robolectric.annotation.Config

/** Do início ao player pela MainActivity, como uma pessoa usa, contra os substitutos. */
@RunWith(RobolectricTestRunner::class)
class PlayerNoAppTest {
    @get:Rule
    val compose = createEmptyComposeRule()
    private val senha = "senha-boa-123"
    private val painel = java.net.URI(BuildConfig.LISTA_DE_DEMONSTRACAO).let { "http://${it.host}:${it.port}" }
    private lateinit var sessao: SessaoViewModel
    private lateinit var player: PlayerViewModel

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

    /** Abre a MainActivity, entra ([paga] pelo código de teste), cria o perfil e liga a conta Xtream do painel. */
    @OptIn(InternalComposeUiApi::class)
    private fun chegarAoApp(paga: Boolean = false) {
        val email = "player-app-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, senha); Dados.sair() }
        Backend.confirmarEmail(email)
        if (paga) Backend.tornarPago(email)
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
        sessao = ViewModelProvider(activity)[SessaoViewModel::class.java]
        player = ViewModelProvider(activity)[PlayerViewModel::class.java]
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
        esperar { sessao.plano.pago || sessao.plano.testeDisponivel }
        if (sessao.ofertaDeTeste) tocar("Agora não")
        esperar { "Agora não" !in textosNaTela(compose) }
    }

    /** No plano básico a vinheta da casa vem antes do programa: conta 5 s e "Pular" a encerra. */
    private fun pularVinhetaAteTocar() = esperar {
        val textos = textosNaTela(compose)
        if ("Pular" in textos) runCatching { compose.onNode(hasText("Pular") and hasClickAction()).performClick() }
        player.player.currentMediaItem != null
    }

    private fun enderecoTocando() = player.player.currentMediaItem?.localConfiguration?.uri.toString()

    @Test
    fun oFilmeTocadoNaFichaChegaAoExoPlayerPeloEnderecoDoPainel() {
        chegarAoApp()

        abrirFicha("Rota de Fuga na Serra", "Assistir")
        tocar("Assistir")
        pularVinhetaAteTocar()
        assertEquals("$painel/movie/demo/demo123/101.mp4", enderecoTocando())
        assertEquals("Rota de Fuga na Serra", player.conteudo?.titulo)
    }

    @Test
    fun oCanalTocadoNaAbaAoVivoAbreOPlayerNoM3u8ETrocaPeloPainelDeCanais() {
        chegarAoApp()
        tocar("Ao vivo")
        naTela("Todos os canais")
        // A lista mostra o programa do canal quando o guia chega; o player lê o mesmo guia.
        val programas = listOf("Jornal da Manhã", "Entrevista da Hora", "Resumo do Dia")
        esperar { textosNaTela(compose).any { it in programas } }
        tocar("Canal Notícias")
        pularVinhetaAteTocar()
        naTela("AO VIVO")
        naTela("Canal Notícias")
        esperar { textosNaTela(compose).any { it in programas } }
        assertEquals("$painel/live/demo/demo123/301.m3u8", enderecoTocando())

        // No celular o botão dos canais é o ícone ao lado do voltar, na barra de cima do player.
        val barra = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
            .filter { it.boundsInRoot.top < 100f }.sortedBy { it.boundsInRoot.left }
        compose.onNode(androidx.compose.ui.test.SemanticsMatcher("o botão dos canais") { it.id == barra[1].id })
            .performClick()
        naTela("Todos os canais")
        tocar("Canal Esporte")
        esperar { player.conteudo?.titulo == "Canal Esporte" }
        assertEquals("$painel/live/demo/demo123/302.m3u8", enderecoTocando())
    }

    @Test
    fun oDonoDeUmaSalaNovaChegaAoPlayerDelaPeloMiniEConversaComQuemEntrou() {
        chegarAoApp(paga = true)
        abrirFicha("Rota de Fuga na Serra", "Criar sala")
        tocar("Criar sala")
        naTela("Código da sala")
        val membro = SyncClient(URL_SERVIDOR, "cliente-${UUID.randomUUID()}", "Bia")
        try {
            membro.entrarNaSala(sessao.sync.convite!!.conviteDoTexto()!!)
            naTela("Você e Bia")
            // O programa da sala fica no mini sobre o código: tocar nele mostra "Abrir o player".
            compose.onNode(hasContentDescription("Vídeo minimizado: Rota de Fuga na Serra")).performClick()
            compose.onNode(hasContentDescription("Abrir o player")).performClick()
            naTela("Mensagem")
            assertTrue("Código da sala" !in textosNaTela(compose))
            // Em pé, a conversa fica sob o vídeo: o enviar é o botão ao lado do campo.
            compose.onNode(hasSetTextAction()).performTextInput("oi, Bia")
            val campo = compose.onNode(hasSetTextAction()).fetchSemanticsNode().boundsInRoot
            val enviar = compose.onAllNodes(hasClickAction()).fetchSemanticsNodes()
                .single { it.boundsInRoot.left >= campo.right && it.boundsInRoot.top < campo.bottom && it.boundsInRoot.bottom > campo.top }
            compose.onNode(SemanticsMatcher("o enviar") { it.id == enviar.id }).performClick()
            esperar { membro.conversa.value.any { it.texto == "oi, Bia" && !it.minha } }
            // Fechada a conversa, a barra da sala traz as reações.
            compose.onNode(hasContentDescription("Conversa")).performClick()
            tocar("amei")
            esperar { membro.reacao.value?.let { it.reacao == "amei" && it.quem == "Ana" } == true }
        } finally {
            membro.sair()
        }
    }

    /**
     * Toca no título do catálogo até a ficha abrir com [botao] (o catálogo do perfil pode recarregar
     * logo depois de aparecer); o último cartão com o título é o do catálogo, depois do Continuar.
     */
    private fun abrirFicha(titulo: String, botao: String) = esperar {
        runCatching {
            val cartao = compose.onAllNodes(hasText(titulo) and hasClickAction()).onLast()
            cartao.performScrollTo()
            cartao.performClick()
        }
        botao in textosNaTela(compose)
    }

    // Numa tela de celular comum o Continuar e os recentes cabem juntos no início.
    @Test
    @Config(qualifiers = "w411dp-h891dp")
    fun oFilmeVistoAteMeiaHoraOfereceContinuarNaFichaERetomaDali() {
        chegarAoApp()
        sessao.anotarProgresso(Conteudo(tipo = "movie", streamId = "101", ext = "mp4", titulo = "Rota de Fuga na Serra"), 1_800_000L, 5_400_000L)
        naTela("Continuar assistindo")
        abrirFicha("Rota de Fuga na Serra", "Continuar")
        assertTrue("Assistir" !in textosNaTela(compose))
        tocar("Continuar")
        pularVinhetaAteTocar()
        assertEquals(1_800_000L, player.player.currentPosition)
    }

    @Test
    fun comAsTelasTomadasEsperarComecaOFilmeSozinhoQuandoUmaLibera() {
        chegarAoApp()
        // As duas telas do painel (max_connections) estão com outros aparelhos desta conta.
        val impressao = runBlocking { impressaoDaCredencial(Dados.salDaConta(), sessao.conta!!) }
        runBlocking {
            Dados.sinalDeTela("celular-da-bia", "Bia", "Celular", impressao)
            Dados.sinalDeTela("tv-da-bia", "Bia", "TV da sala", impressao)
        }
        abrirFicha("Rota de Fuga na Serra", "Assistir")
        tocar("Assistir")
        esperar {
            if ("Pular" in textosNaTela(compose)) runCatching { compose.onNode(hasText("Pular") and hasClickAction()).performClick() }
            "Esperar" in textosNaTela(compose)
        }
        tocar("Esperar")
        naTela("Esperando…")
        // Com as telas ainda tomadas, a nova conferência não começa nada.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SINAL_DE_TELA_MS))
        esperar { true }
        assertEquals(null, player.player.currentMediaItem)
        runBlocking { Dados.encerrarTela("tv-da-bia") }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SINAL_DE_TELA_MS))
        esperar { player.player.currentMediaItem != null }
        assertEquals("$painel/movie/demo/demo123/101.mp4", enderecoTocando())
    }
}
