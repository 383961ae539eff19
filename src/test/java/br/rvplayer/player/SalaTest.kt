/*
 * Exercises watch-together rooms from both sides: an account's session creates a room through its
 * SyncClient, and a second SyncClient joins with the invite parsed by conviteDoTexto. Each check
 * then polls a client's estado, conversa or reacao flow until the other side's action shows up
 * there. Every SyncClient a test opens is kept in abertos, and sair is called on each one after
 * the test. The last two tests need no connection and check the rules in decidirVoz and in invite
 * parsing.
 */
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

    /**
     * Checks the deadline before idling, so a condition that is already true returns at once. A
     * condition that never arrives ends in an IllegalStateException after 15 s.
     */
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
        // A random address keeps tests from colliding on an account on the server.
        val email = "sala-${UUID.randomUUID()}@exemplo.com"
        runBlocking { Dados.criarConta(email, "senha-boa-123"); Dados.sair() }
        Backend.confirmarEmail(email)
        // Runs before the sign-in and before the view model is built.
        if (paga) Backend.tornarPago(email)
        runBlocking { Dados.entrar(email, "senha-boa-123") }
        // The view model is built only after the sign-in, so it starts with the account already
        // signed in.
        return SessaoViewModel(app).also { abertos += it.sync }
    }

    /**
     * The random id keeps two clients in one test apart. The name is what the other side receives
     * as quem in a reaction, as recadoEReacaoChegamDoOutroLado shows.
     */
    private fun cliente(nome: String) = SyncClient(URL_SERVIDOR, "cliente-${UUID.randomUUID()}", nome).also { abertos += it }

    /** O dono (conta paga) cria a sala e a outra pessoa entra pelo link do convite. */
    private fun salaComMembro(): Pair<SyncClient, SyncClient> {
        val dono = sessao(paga = true).sync
        dono.criarSala(filme, 0L)
        // convite is read with !! only after codigo is set, which is when the room exists.
        esperar { dono.estado.value.codigo != null }
        // Parses the full invite text, so the member gets the key. semAChaveDoConviteAVozERecusada
        // parses only the code instead.
        val convite = dono.convite!!.conviteDoTexto()!!
        val membro = cliente("Bia")
        membro.entrarNaSala(convite)
        // conteudo being set is the sign that the member received the room state.
        esperar { membro.estado.value.conteudo != null }
        return dono to membro
    }

    @Test
    fun membroEntraPeloConviteESegueTocarPausarEBuscar() {
        val (dono, membro) = salaComMembro()
        assertEquals("Filme da sala", membro.estado.value.conteudo?.titulo)
        assertFalse(membro.estado.value.dono)
        // pessoas counts the owner and the member.
        esperar { dono.estado.value.pessoas == 2 }

        // Play at 1 s, pause at 42 s, then play again at 90 s.
        dono.controlar(tocando = true, posMs = 1_000L)
        esperar { membro.estado.value.tocando }
        dono.controlar(tocando = false, posMs = 42_000L)
        esperar { !membro.estado.value.tocando && membro.estado.value.posMs == 42_000L }
        // While paused, posicaoAlvo is exactly the position that was sent.
        assertEquals(42_000L, membro.posicaoAlvo())
        dono.controlar(tocando = true, posMs = 90_000L)
        esperar { membro.estado.value.tocando && membro.estado.value.posMs == 90_000L }
        // While playing, time keeps passing after the command, so only a lower bound holds.
        assertTrue(membro.posicaoAlvo() >= 90_000L)
    }

    @Test
    fun recadoEReacaoChegamDoOutroLado() {
        val (dono, membro) = salaComMembro()
        // The text arrives trimmed, with the newline and the spaces after it turned into one
        // space. On the member's side minha is false.
        assertTrue(dono.enviarMensagem("  oi,\n tudo bem?  "))
        esperar { membro.conversa.value.any { it.texto == "oi, tudo bem?" && !it.minha } }
        // A successful reaction returns null.
        assertNull(membro.enviarReacao("amei", 5_000L))
        esperar { dono.reacao.value?.let { it.reacao == "amei" && it.quem == "Bia" } == true }
    }

    @Test
    fun donoRemoveOMembroQueFicaSabendo() {
        val (dono, membro) = salaComMembro()
        // Removes the member by the member's own eu id. The member gets an aviso and loses codigo,
        // and the owner's count drops back to 1.
        dono.expulsar(membro.estado.value.eu!!)
        esperar { membro.estado.value.aviso != null }
        assertNull(membro.estado.value.codigo)
        esperar { dono.estado.value.pessoas == 1 }
    }

    @Test
    fun contaBasicaQueCriaSalaRecebeOsPlanos() {
        val sessao = sessao(paga = false)
        // This account is not paid, so no code appears. The session asks for the CRIAR_SALA plan,
        // and the client's estado carries an erro.
        sessao.sync.criarSala(filme, 0L)
        esperar { sessao.pedidoDePlano == Recurso.CRIAR_SALA }
        assertNull(sessao.sync.estado.value.codigo)
        assertTrue(sessao.sync.estado.value.erro != null)
    }

    @Test
    fun semAChaveDoConviteAVozERecusada() {
        val dono = sessao(paga = true).sync
        dono.criarSala(filme, 0L)
        esperar { dono.estado.value.codigo != null }
        val membro = cliente("Bia")
        // Joins with the bare code only, so the invite has no key, and alternar is refused with
        // the reason shown.
        membro.entrarNaSala(dono.estado.value.codigo!!.conviteDoTexto()!!)
        esperar { membro.estado.value.codigo != null }
        val voz = VozDaSala(app, membro, soOuvir = false)
        assertFalse(voz.alternar())
        assertEquals("Para a voz, entre pelo link do convite.", voz.motivoDaRecusa)
    }

    @Test
    fun decisoesDaVoz() {
        // soOuvir, falaLiberada, mudo, temChave, redeMovel, vozNo4G, outrosNaVoz
        assertEquals("A voz no 4G está desligada. Dá para ligar no Perfil.", decidirVoz(false, true, false, true, true, false, 0).aviso)
        // Case by case, as asserted here. Mobile network with voice on 4G off gives that aviso. A
        // voice already at LIMITE_DA_VOZ gives no modo. One below the limit on mobile with 4G
        // allowed gives FALAR. Speech not released gives OUVIR. Muted by the owner gives the
        // silenced aviso. soOuvir gives OUVIR even when muted.
        assertNull(decidirVoz(false, true, false, true, false, true, LIMITE_DA_VOZ).modo)
        assertEquals(ModoDaVoz.FALAR, decidirVoz(false, true, false, true, true, true, LIMITE_DA_VOZ - 1).modo)
        assertEquals(ModoDaVoz.OUVIR, decidirVoz(false, false, false, true, false, true, 0).modo)
        assertEquals("Quem criou a sala silenciou você.", decidirVoz(false, true, true, true, false, true, 0).aviso)
        assertEquals(ModoDaVoz.OUVIR, decidirVoz(true, true, true, true, false, true, 0).modo)
    }

    @Test
    fun convitesQueOAppLe() {
        val chave = ChaveDaSala.nova()
        // A lowercase code comes back uppercase with the key. linkDaSala output parses back to the
        // same pair. A bare code is trimmed and uppercased with a null key. Another host, or the
        // parear path, gives null.
        assertEquals(ConviteDaSala("ABCD", chave), "rvplayer://sala?c=abcd&k=${chave.texto}".conviteDoTexto())
        assertEquals(ConviteDaSala("ABCD", chave), linkDaSala("ABCD", chave).conviteDoTexto())
        assertEquals(ConviteDaSala("ABCD", null), " abcd ".conviteDoTexto())
        assertNull("https://outro.example/sala?c=ABCD".conviteDoTexto())
        assertNull("rvplayer://parear?c=ABCD".conviteDoTexto())
    }
}
