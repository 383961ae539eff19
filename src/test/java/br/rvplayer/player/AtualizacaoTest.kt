package br.rvplayer.player

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import androidx.test.espresso.Espresso
import br.rvplayer.substitutos.ServidorDeAtualizacoes
import br.rvplayer.substitutos.Substitutos
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A atualização do app contra o substituto do servidor de atualizações, pela janela e pela página. */
@RunWith(RobolectricTestRunner::class)
class AtualizacaoTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: android.app.Application = ApplicationProvider.getApplicationContext()
    private val pastaDeBaixados get() = File(app.cacheDir, "atualizacao")
    private val sessoesDoInstalador get() = app.packageManager.packageInstaller.allSessions

    @Before
    fun subir() {
        Substitutos.iniciarTodos()
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
    }

    @After
    fun voltarAVersaoInstalada() = ServidorDeAtualizacoes.publicar(7, "0.10.1")

    /** A janela como o AppBody a mostra: enquanto a sessão oferece a atualização. */
    private fun janela(baixarSozinho: Boolean = true): SessaoViewModel {
        Prefs.salvarAtualizarSozinho(app, baixarSozinho)
        val sessao = SessaoViewModel(app)
        compose.setContent { if (sessao.ofereceAtualizacao) JanelaDeAtualizacao(sessao) }
        return sessao
    }

    /** Espera [cond], deixando a fila principal andar (as chamadas de rede voltam por ela). */
    private fun esperar(cond: () -> Boolean) = compose.waitUntil(15_000) { compose.waitForIdle(); cond() }

    private fun esperarTexto(texto: String) = esperar { compose.onAllNodes(hasText(texto)).fetchSemanticsNodes().isNotEmpty() }

    private fun tocar(texto: String) = compose.onNode(hasText(texto) and hasClickAction()).performClick()

    /**
     * Robolectric lê o pacote de um APK, mas não as assinaturas de arquivo nenhum: o teste diz ao
     * PackageManager que o app instalado e o arquivo baixado têm o mesmo certificado.
     */
    private fun mesmoCertificado(arquivo: File) {
        val assinatura = SigningInfo().also { shadowOf(it).setSignatures(arrayOf(Signature("30820001"))) }
        val pm = shadowOf(app.packageManager)
        pm.getInternalMutablePackageInfo(app.packageName).signingInfo = assinatura
        pm.setPackageArchiveInfo(arquivo.path, PackageInfo().apply { packageName = app.packageName; signingInfo = assinatura })
    }

    @Test
    fun versaoNovaEOferecidaBaixadaConferidaEEntregueAoInstalador() {
        ServidorDeAtualizacoes.publicar(8, "0.11.0")
        mesmoCertificado(File(pastaDeBaixados, "rvplayer-8.apk"))
        val sessao = janela()
        esperarTexto("Instalar agora")
        compose.onNodeWithText("Versão 0.11.0 disponível").assertExists()
        tocar("Instalar agora")
        // A sessão aparece ao ser criada; o desfecho só vale depois do commit, que avisa o ReceptorDeInstalacao.
        esperar { shadowOf(app).broadcastIntents.any { it.component?.className == ReceptorDeInstalacao::class.java.name } }
        assertEquals(app.packageName, sessoesDoInstalador.single().appPackageName)
        // O desfecho volta pelo ReceptorDeInstalacao: uma recusa do instalador vira aviso.
        shadowOf(app.packageManager.packageInstaller).setSessionFails(sessoesDoInstalador.single().sessionId)
        esperar { sessao.avisos.atual?.texto == "O instalador recusou a atualização." }
    }

    @Test
    fun arquivoQueNaoBateComOHashEApagadoEOAppDiz() {
        ServidorDeAtualizacoes.publicar(8, "0.11.0")
        ServidorDeAtualizacoes.corromper()
        janela(baixarSozinho = false)
        esperarTexto("Atualizar")
        tocar("Atualizar")
        esperarTexto("O arquivo baixado veio corrompido. Tente de novo.")
        assertTrue(pastaDeBaixados.listFiles().isNullOrEmpty())
        assertTrue(sessoesDoInstalador.isEmpty())
    }

    @Test
    fun arquivoSemAAssinaturaDoAppNaoChegaAoInstalador() {
        ServidorDeAtualizacoes.publicar(8, "0.11.0")
        val sessao = janela()
        esperarTexto("Instalar agora")
        tocar("Instalar agora")
        esperar { sessao.atualizacao is SituacaoDaAtualizacao.Disponivel }
        assertTrue(sessao.avisos.atual?.texto.orEmpty().startsWith("Este arquivo não foi assinado"))
        assertFalse(File(pastaDeBaixados, "rvplayer-8.apk").exists())
        assertTrue(sessoesDoInstalador.isEmpty())
    }

    @Test
    fun versaoObrigatoriaNaoDeixaFecharAJanela() {
        ServidorDeAtualizacoes.publicar(8, "0.11.0", minimoObrigatorio = 8)
        val sessao = janela(baixarSozinho = false)
        esperarTexto("Atualize para continuar")
        compose.onNodeWithText("Depois").assertDoesNotExist()
        Espresso.pressBackUnconditionally()
        compose.waitForIdle()
        assertTrue(sessao.ofereceAtualizacao)
        compose.onNodeWithText("Atualize para continuar").assertExists()
    }

    @Test
    fun depoisAdiaAVersaoPorUmDia() {
        ServidorDeAtualizacoes.publicar(8, "0.11.0")
        val sessao = janela(baixarSozinho = false)
        esperarTexto("Depois")
        tocar("Depois")
        compose.waitForIdle()
        assertFalse(sessao.ofereceAtualizacao)
        compose.onNodeWithText("Versão 0.11.0 disponível").assertDoesNotExist()
        // Na próxima partida a mesma versão é encontrada, mas não oferecida.
        val depois = SessaoViewModel(app)
        esperar { depois.atualizacao is SituacaoDaAtualizacao.Disponivel }
        assertFalse(depois.ofereceAtualizacao)
    }

    @Test
    fun aPaginaProcuraAVersaoNovaPorConta() {
        Prefs.salvarAtualizarSozinho(app, false)
        val sessao = SessaoViewModel(app)
        compose.setContent { PaginaAtualizacoes(sessao) }
        // A procura da partida acha a versão instalada; só então sai a nova.
        esperar { Prefs.ultimaVerificacao(app) > 0 }
        compose.onNodeWithText("Você está na versão mais recente.").assertExists()
        ServidorDeAtualizacoes.publicar(8, "0.11.0")
        tocar("Procurar atualização")
        esperarTexto("Versão 0.11.0 disponível.")
        compose.onNode(hasText("Atualizar agora") and hasClickAction()).assertExists()
    }
}
