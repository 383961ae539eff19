package br.rvplayer.player

import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Backend
import br.rvplayer.substitutos.Substitutos
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Salas: a sessão de uma conta cria, outro cliente entra pelo convite, contra o substituto da sincronia. */
@RunWith(RobolectricTestRunner::class)
class SalaTest {
    private val app: android.app.Application = ApplicationProvider.getApplicationContext()
    private val filme = Conteudo(tipo = "movie", streamId = "7", ext = "mp4", titulo = "Filme da sala")
    private val abertos = mutableListOf<SyncClient>()

    @Before
    fun subir() = Substitutos.iniciarTodos()

    @After
    fun fechar() = abertos.forEach { it.sair() }

    private fun esperar(cond: () -> Boolean) {
        val ate = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < ate) { "a condição não chegou" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    /** A sessão de uma conta que entrou; [paga] pelo código de teste. */
    private fun sessao(paga: Boolean): SessaoViewModel {
        val email = "sala-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, "senha-boa-123"); Dados.sair() }
        Backend.confirmarEmail(email)
        if (paga) Backend.tornarPago(email)
        runBlocking { Dados.entrar(email, "senha-boa-123") }
        return SessaoViewModel(app).also { abertos += it.sync }
    }

    private fun cliente(nome: String) = SyncClient(URL_SERVIDOR, "cliente-${UUID.randomUUID()}", nome).also { abertos += it }

    /** O dono (conta paga) cria a sala e a outra pessoa entra pelo link do convite. */
    private fun salaComMembro(): Pair<SyncClient, SyncClient> {
        val dono = sessao(paga = true).sync
        dono.criarSala(filme, 0L)
        esperar { dono.estado.value.codigo != null }
        val convite = dono.convite!!.conviteDoTexto()!!
        val membro = cliente("Bia")
        membro.entrarNaSala(convite)
        esperar { membro.estado.value.conteudo != null }
        return dono to membro
    }

    @Test
    fun membroEntraPeloConviteESegueTocarPausarEBuscar() {
        val (dono, membro) = salaComMembro()
        assertEquals("Filme da sala", membro.estado.value.conteudo?.titulo)
        assertFalse(membro.estado.value.dono)
        esperar { dono.estado.value.pessoas == 2 }

        dono.controlar(tocando = true, posMs = 1_000L)
        esperar { membro.estado.value.tocando }
        dono.controlar(tocando = false, posMs = 42_000L)
        esperar { !membro.estado.value.tocando && membro.estado.value.posMs == 42_000L }
        assertEquals(42_000L, membro.posicaoAlvo())
        dono.controlar(tocando = true, posMs = 90_000L)
        esperar { membro.estado.value.tocando && membro.estado.value.posMs == 90_000L }
        assertTrue(membro.posicaoAlvo() >= 90_000L)
    }

    @Test
    fun recadoEReacaoChegamDoOutroLado() {
        val (dono, membro) = salaComMembro()
        assertTrue(dono.enviarMensagem("  oi,\n tudo bem?  "))
        esperar { membro.conversa.value.any { it.texto == "oi, tudo bem?" && !it.minha } }
        assertNull(membro.enviarReacao("amei", 5_000L))
        esperar { dono.reacao.value?.let { it.reacao == "amei" && it.quem == "Bia" } == true }
    }

    @Test
    fun donoRemoveOMembroQueFicaSabendo() {
        val (dono, membro) = salaComMembro()
        dono.expulsar(membro.estado.value.eu!!)
        esperar { membro.estado.value.aviso != null }
        assertNull(membro.estado.value.codigo)
        esperar { dono.estado.value.pessoas == 1 }
    }

    @Test
    fun contaBasicaQueCriaSalaRecebeOsPlanos() {
        val sessao = sessao(paga = false)
        sessao.sync.criarSala(filme, 0L)
        esperar { sessao.pedidoDePlano == Recurso.CRIAR_SALA }
        assertNull(sessao.sync.estado.value.codigo)
        assertTrue(sessao.sync.estado.value.erro != null)
    }

    @Test
    fun codigoErradoMostraOErroDoApp() {
        val membro = cliente("Bia")
        membro.entrarNaSala("rvplayer://sala?c=qqqq".conviteDoTexto()!!)
        esperar { membro.estado.value.erro != null }
        assertEquals("Esse código não existe. Confira o link ou as quatro letras.", membro.estado.value.erro)
    }
}
