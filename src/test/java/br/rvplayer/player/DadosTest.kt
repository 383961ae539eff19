/*
 * Calls the account operations of Dados directly, inside runBlocking, against the Substitutos
 * backend: sign-up and confirmation, wrong passwords, profiles, photos, favorites, progress,
 * lists, plan and account deletion. contaNova gives each test a random, confirmed, signed-in
 * account, so tests do not share data on the backend. Dados keeps a single session, which is why
 * tests sign out and back in explicitly wherever the order matters.
 */
package br.rvplayer.player

import br.rvplayer.substitutos.Backend
import br.rvplayer.substitutos.Substitutos
import io.github.jan.supabase.auth.exception.AuthErrorCode
import io.github.jan.supabase.auth.exception.AuthRestException
import java.net.URL
import java.util.UUID
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Os trabalhos da conta pelo Dados, como o app chama, contra o substituto do backend. */
@RunWith(RobolectricTestRunner::class)
class DadosTest {
    private val senha = "senha-boa-123"
    /**
     * The key "movie:42" that the favorites and completion checks use belongs to this item, with
     * tipo "movie" and streamId "42".
     */
    private val filme = Conteudo(tipo = "movie", streamId = "42", ext = "mp4", titulo = "Filme de Teste (2020)")

    /**
     * Starts the servers before each test; the accounts they hold are kept apart by random emails.
     */
    @Before
    fun subirSubstitutos() = Substitutos.iniciarTodos()

    /** Uma conta nova, já confirmada e com a sessão aberta. */
    private suspend fun contaNova(): String {
        // Creating the account is not enough to sign in. The confirmation through Backend has to
        // come between criarConta and entrar.
        val email = "conta-${UUID.randomUUID()}@exemplo.com"
        Dados.criarConta(email, senha)
        Backend.confirmarEmail(email)
        Dados.entrar(email, senha)
        return email
    }

    @Test
    fun cadastroEsperaAConfirmacaoDoEmailParaEntrar() = runBlocking {
        val email = "nova-${UUID.randomUUID()}@exemplo.com"
        Dados.sair()
        // criarConta returns false for this sign-up, which still awaits email confirmation.
        assertFalse(Dados.criarConta(email, senha))
        // assertThrows takes a plain lambda, so the suspend call is wrapped in its own
        // runBlocking. Before confirmation, sign-in fails with EmailNotConfirmed.
        val antes = assertThrows(AuthRestException::class.java) { runBlocking { Dados.entrar(email, senha) } }
        assertEquals(AuthErrorCode.EmailNotConfirmed, antes.errorCode)
        Dados.reenviarConfirmacao(email)
        Backend.confirmarEmail(email)
        Dados.entrar(email, senha)
        assertNotNull(Dados.usuarioId)
        Dados.sair()
        // Signing out clears usuarioId, while a successful sign-in had set it.
        assertNull(Dados.usuarioId)
    }

    @Test
    fun senhaErradaERecusadaComOErroQueOAppTrocaPelaSuaMensagem() = runBlocking {
        val email = contaNova()
        Dados.sair()
        val erro = assertThrows(AuthRestException::class.java) { runBlocking { Dados.entrar(email, "outra-senha") } }
        assertEquals(AuthErrorCode.InvalidCredentials, erro.errorCode)
        // textoDoErro returns the given fallback text for this credentials error.
        assertEquals("Confira o e-mail e a senha.", textoDoErro(erro, "Confira o e-mail e a senha."))
    }

    @Test
    fun perfisCriadosVoltamNaOrdemEDaConta() = runBlocking {
        contaNova()
        // The name is sent with surrounding spaces and read back as "Ana". Profiles come back in
        // creation order, and every one carries the current user's id.
        val ana = Dados.criarPerfil("  Ana ", "#FF0000")
        Dados.criarPerfil("Bia", "#00FF00")
        val perfis = Dados.perfis()
        assertEquals(listOf("Ana", "Bia"), perfis.map { it.nome })
        assertEquals(ana.id, perfis[0].id)
        assertTrue(perfis.all { it.userId == Dados.usuarioId })
    }

    @Test
    fun fotoDoPerfilSobeEAbrePelaUrlPublica() = runBlocking {
        contaNova()
        val perfil = Dados.criarPerfil("Ana", "#FF0000").id!!
        val foto = byteArrayOf(1, 2, 3, 4)
        // The returned URL is saved on the profile and then fetched anonymously; the same four
        // bytes must come back.
        val url = Dados.subirFoto(perfil, foto)
        Dados.atualizarPerfil(perfil, "Ana", url)
        assertEquals(url, Dados.perfis().single().fotoUrl)
        assertArrayEquals(foto, URL(url).readBytes())
    }

    @Test
    fun favoritarEDesfavoritar() = runBlocking {
        contaNova()
        val perfil = Dados.criarPerfil("Ana", "#FF0000").id!!
        Dados.favoritar(perfil, "movie:42")
        assertEquals(listOf("movie:42"), Dados.favoritos(perfil).values.toList())
        Dados.desfavoritar(perfil, "movie:42")
        assertTrue(Dados.favoritos(perfil).isEmpty())
    }

    @Test
    fun progressoGravadoVoltaEConcluidoRecomecaDoInicio() = runBlocking {
        contaNova()
        val perfil = Dados.criarPerfil("Ana", "#FF0000").id!!
        // A position of 120000 out of 600000 ms is read back as saved and listed in the history.
        // Once marcarConcluido runs, the saved position drops to 0 and "movie:42" appears among
        // the completed items.
        Dados.anotarProgresso(perfil, filme, posMs = 120_000, duracaoMs = 600_000)
        assertEquals(120_000L, Dados.posicaoSalva(perfil, filme))
        assertEquals(listOf("42" to 120_000L), Dados.historico(perfil).map { it.streamId to it.posMs })
        Dados.marcarConcluido(perfil, filme, duracaoMs = 600_000)
        assertEquals(0L, Dados.posicaoSalva(perfil, filme))
        assertEquals(setOf("movie:42"), Dados.concluidos(perfil))
    }

    @Test
    fun listaCriadaGuardaSeuItem() = runBlocking {
        contaNova()
        val perfil = Dados.criarPerfil("Ana", "#FF0000").id!!
        val lista = Dados.criarLista(perfil, "Fim de semana")
        // The item is kept under the key "movie:42" and linked back to the list by listaId.
        Dados.adicionarNaLista(lista.id!!, "movie:42", "Filme de Teste (2020)", "https://capas.example/42.jpg")
        assertEquals(listOf("Fim de semana"), Dados.listas(perfil).map { it.nome })
        val itens = Dados.itensDasListas(listOf(lista.id!!))
        assertEquals(listOf("movie:42"), itens.map { it.chave })
        assertEquals(lista.id, itens[0].listaId)
    }

    @Test
    fun contaNovaEstaNoPlanoBasicoAteOsTestesPagarem() = runBlocking {
        val email = contaNova()
        val plano = Dados.meuPlano()
        // A new account is not premium and is labeled "Básico" until Backend.tornarPago marks it
        // paid.
        assertFalse(plano.premium)
        assertEquals("Básico", plano.selo())
        Backend.tornarPago(email)
        assertTrue(Dados.meuPlano().pago)
    }

    @Test
    fun contaExcluidaSomeComSeusDados() = runBlocking {
        val email = contaNova()
        Dados.criarPerfil("Ana", "#FF0000")
        // Deletion also signs out. The old credentials then fail as invalid, and a new account
        // under the same email starts with no profiles.
        Dados.excluirConta()
        assertNull(Dados.usuarioId)
        val erro = assertThrows(AuthRestException::class.java) { runBlocking { Dados.entrar(email, senha) } }
        assertEquals(AuthErrorCode.InvalidCredentials, erro.errorCode)
        Dados.criarConta(email, senha)
        Backend.confirmarEmail(email)
        Dados.entrar(email, senha)
        assertTrue(Dados.perfis().isEmpty())
    }
}
