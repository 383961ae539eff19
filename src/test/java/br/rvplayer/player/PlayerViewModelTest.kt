package br.rvplayer.player

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import androidx.media3.common.PlaybackException
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Backend
import br.rvplayer.substitutos.Substitutos
import java.time.Duration
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * O player pelo ViewModel, com o ExoPlayer de verdade, contra os substitutos. O arquivo pequeno
 * que o painel serve chega ao ExoPlayer, que não o decodifica: o teste olha o que o ViewModel
 * guarda e o que ele pede.
 */
@RunWith(RobolectricTestRunner::class)
class PlayerViewModelTest {
    private val app: android.app.Application = ApplicationProvider.getApplicationContext()
    private val host = BuildConfig.LISTA_DE_DEMONSTRACAO.substringBefore("/demo/")
    private val painel = Conta(host, "demo", "demo123")
    private val filme = Conteudo(tipo = "movie", streamId = "101", ext = "mp4", titulo = "Rota de Fuga na Serra")

    @Before
    fun subir() {
        Substitutos.iniciarTodos()
        runBlocking { Dados.sair() }
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capacidades = ShadowNetworkCapabilities.newInstance()
        shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capacidades)
    }

    /** Anda o relógio da fila principal (o do ViewModel e o dos avisos do ExoPlayer) até [cond]. */
    private fun esperar(cond: () -> Boolean) {
        val ate = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < ate) { "a condição não chegou" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    private fun playerNoPainel(): PlayerViewModel = PlayerViewModel(app).apply {
        ligar(SyncClient(URL_SERVIDOR, "teste"), painel, { _, _, _ -> }, { _, _ -> })
    }

    /** Uma conta com perfil e a lista do painel de demonstração, pronta para assistir. */
    private fun sessaoNoPainel(): SessaoViewModel {
        val email = "player-${UUID.randomUUID()}@exemplo.com"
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
        return sessao
    }

    @Test
    fun abrirUmFilmePedeAoExoPlayerOEnderecoDoPainel() {
        val vm = playerNoPainel()
        vm.tocarSozinho(filme, 0)
        assertEquals("$host/movie/demo/demo123/101.mp4", vm.player.currentMediaItem?.localConfiguration?.uri.toString())
        assertTrue(vm.player.playWhenReady)
        assertEquals(filme, vm.conteudo)
        // O arquivo veio do substituto e foi lido: o erro é do formato, não da rede; o player tenta de novo.
        esperar { vm.player.playerError != null }
        assertEquals(PlaybackException.ERROR_CODE_PARSING_CONTAINER_UNSUPPORTED, vm.player.playerError?.errorCode)
        assertTrue(vm.tentandoDeNovo)
        assertNull(vm.erro)
    }

    @Test
    fun pausarEBuscarMudamOQueATelaMostra() {
        val vm = playerNoPainel()
        vm.tocarSozinho(filme, 0)
        esperar { vm.tocando }
        assertTrue(vm.buscar(30_000))
        esperar { vm.posicao == 30_000L }
        // Sem a duração (o substituto não é um vídeo que o ExoPlayer leia), pular anda, não volta ao início.
        assertTrue(vm.pular(10_000))
        esperar { vm.posicao == 40_000L }
        assertTrue(vm.alternarPlay())
        esperar { !vm.tocando }
        assertFalse(vm.player.playWhenReady)
    }

    @Test
    fun aoSairDoPlayerOProgressoChegaAoServidorEOInicioOfereceContinuar() {
        val sessao = sessaoNoPainel()
        val vm = PlayerViewModel(app)
        vm.ligar(sessao.sync, sessao.conta, sessao::anotarProgresso, sessao::marcarConcluido)
        vm.tocarSozinho(filme, 0)
        vm.buscar(120_000)
        esperar { vm.posicao == 120_000L }
        vm.aoSairDaTela()
        val perfilId = sessao.perfil?.id!!
        esperar { runBlocking { Dados.historico(perfilId) }.isNotEmpty() }
        // O app aberto de novo lê do servidor e oferece continuar dali.
        val depois = SessaoViewModel(app)
        esperar { depois.etapa == Etapa.PRONTO && depois.historico.isNotEmpty() }
        assertEquals(listOf("movie:101"), depois.continuarOrdenado.map { it.chave })
        assertEquals(120_000L, runBlocking { depois.posicaoSalva("movie", "101") })
    }
}
