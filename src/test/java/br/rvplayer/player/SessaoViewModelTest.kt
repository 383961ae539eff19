/*
 * Drives SessaoViewModel through the etapa values the screens follow: LOGIN, PERFIS, PLAYLIST,
 * LIMITE and SEM_CONEXAO. Each test makes a fresh confirmed account through Dados and Backend,
 * builds a view model and polls with esperar until etapa or a flag reaches the expected value. To
 * show that progress, favourites, lists, ratings and the PIN were stored remotely, several tests
 * build a second or third SessaoViewModel and wait for it to load them. Plan limits on the basic
 * account are checked through pedidoDePlano, semVaga and the avisos.
 */
package br.rvplayer.player

import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Backend
import java.util.UUID
import kotlinx.coroutines.runBlocking
import io.github.jan.supabase.auth.auth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** A sessão pelo ViewModel, como as telas a usam, contra os substitutos. */
@RunWith(RobolectricTestRunner::class)
class SessaoViewModelTest {
    private val app: android.app.Application = ApplicationProvider.getApplicationContext()
    /**
     * The same password is used by contaConfirmada, entrarComPerfil and outroAparelhoOcupa. The
     * wrong-password test depends on its own string being different.
     */
    private val senha = "senha-boa-123"

    @Before
    fun subir() {
        prepararAmbiente()
        // Signs out so that a fresh view model starts without a user and goes to LOGIN.
        runBlocking { Dados.sair() }
    }

    /** Roda a fila principal até [cond] valer (as chamadas de rede correm em outras threads). */
    private fun esperar(cond: () -> Boolean) {
        val ate = System.currentTimeMillis() + 15_000
        while (!cond()) {
            check(System.currentTimeMillis() < ate) { "a condição não chegou" }
            // Running the main looper delivers the results that the network threads post back to
            // the view model.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    private fun contaConfirmada(): String {
        // A random address per call gives every test its own account.
        val email = "sessao-${UUID.randomUUID()}@exemplo.com"
        // Creating the account signs it in, so it is signed out again at once. The view model then
        // starts at LOGIN.
        runBlocking { Dados.criarConta(email, senha); Dados.sair() }
        Backend.confirmarEmail(email)
        return email
    }

    /**
     * Goes LOGIN, entrar, PERFIS, then creates "Ana". A profile with no playlist saved moves on to
     * PLAYLIST.
     */
    private fun entrarComPerfil(email: String): SessaoViewModel {
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, senha)
        esperar { sessao.etapa == Etapa.PERFIS }
        sessao.criarPerfil("Ana")
        esperar { sessao.etapa == Etapa.PLAYLIST }
        return sessao
    }

    @Test
    fun partidaNovaVaiAoLogin() {
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        assertTrue(sessao.temRede)
    }

    @Test
    fun entrarLevaAosPerfisEOPerfilSemListaVaiAPlaylist() {
        val email = contaConfirmada()
        val sessao = entrarComPerfil(email)
        assertEquals("Ana", sessao.perfil?.nome)
        // No playlist has been saved yet, so conta is still null.
        assertNull(sessao.conta)
        sessao.trocarDePerfil()
        // trocarDePerfil changes etapa at once, with no wait.
        assertEquals(Etapa.PERFIS, sessao.etapa)
        sessao.escolherPerfil(sessao.perfis.single())
        esperar { sessao.etapa == Etapa.PLAYLIST }
    }

    @Test
    fun senhaErradaFicaNoLoginComAMensagemDoApp() {
        val email = contaConfirmada()
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, "senha-errada")
        esperar { sessao.erro != null }
        assertEquals(Etapa.LOGIN, sessao.etapa)
        // The error shown is the app's own wording, and etapa stays at LOGIN.
        assertEquals("E-mail ou senha incorretos.", sessao.erro)
    }

    @Test
    fun quemJaEntrouESemRedeVeASemConexao() {
        // A saved last user plus no active network leads to SEM_CONEXAO instead of LOGIN.
        Prefs.salvarUltimoUsuarioId(app, "alguem")
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        shadowOf(cm).setDefaultNetworkActive(false)
        shadowOf(cm).setActiveNetworkInfo(null)
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.SEM_CONEXAO }
        assertFalse(sessao.temRede)
    }

    @Test
    fun noBasicoOSegundoPerfilPedeOPlanoEOTesteERecusado() {
        val sessao = entrarComPerfil(contaConfirmada())
        sessao.criarPerfil("Bia")
        // On the basic plan a second profile is not created: pedidoDePlano becomes PERFIS and the
        // list keeps its one profile.
        esperar { sessao.pedidoDePlano != null }
        assertEquals(Recurso.PERFIS, sessao.pedidoDePlano)
        assertEquals(1, sessao.perfis.size)
        sessao.comecarTeste()
        // Waits for both the trial request to finish and the aviso to appear before reading the
        // refusal text.
        esperar { !sessao.iniciandoTeste && sessao.avisos.atual != null }
        assertEquals("O teste grátis não está disponível.", sessao.avisos.atual?.texto)
        assertFalse(sessao.plano.premium)
    }

    /** Outro aparelho entra na conta antes (a TV da sala), pelo mesmo registro que o app usa. */
    private fun outroAparelhoOcupa(email: String) = runBlocking {
        Dados.entrar(email, senha)
        val token = supabase.auth.currentAccessTokenOrNull()
        val pedido = java.net.URL("$SUPABASE_URL/functions/v1/registrar-aparelho").openConnection() as java.net.HttpURLConnection
        pedido.requestMethod = "POST"
        // doOutput must be set before outputStream is used. Reading responseCode sends the request
        // and waits for the answer.
        pedido.doOutput = true
        pedido.setRequestProperty("apikey", SUPABASE_CHAVE)
        pedido.setRequestProperty("Authorization", "Bearer $token")
        pedido.outputStream.use { it.write("""{"cliente_id":"tv-da-sala","nome":"TV da sala"}""".toByteArray()) }
        assertEquals(200, pedido.responseCode)
        Dados.sair()
    }

    @Test
    fun noBasicoOSegundoAparelhoEsbarraNoLimiteELiberaAVaga() {
        val email = contaConfirmada()
        outroAparelhoOcupa(email)
        val sessao = SessaoViewModel(app)
        esperar { sessao.etapa == Etapa.LOGIN }
        sessao.entrar(email, senha)
        esperar { sessao.etapa == Etapa.LIMITE }
        val vaga = sessao.semVaga!!
        // The basic limit is 1 device, and the only one listed is the one registered above.
        assertEquals(1, vaga.limite)
        assertEquals(listOf("TV da sala"), vaga.aparelhos.map { it.nome })
        // Freeing every listed device lets the sign-in continue to PERFIS.
        sessao.liberarVaga(vaga.aparelhos.map { it.id })
        esperar { sessao.etapa == Etapa.PERFIS }
    }

    private val filme = Conteudo(tipo = "movie", streamId = "101", ext = "mp4", titulo = "Filme de Teste (2020)")

    @Test
    fun progressoDeUmFilmeViraContinuarESaiComALimpezaDoPeriodo() {
        val sessao = entrarComPerfil(contaConfirmada())
        esperar { sessao.historicoCarregado }
        // 60_000 of 600_000 ms appears in continuarOrdenado straight away, under the key
        // "movie:101" (type:streamId).
        sessao.anotarProgresso(filme, posMs = 60_000, duracaoMs = 600_000)
        assertEquals(listOf("movie:101"), sessao.continuarOrdenado.map { it.chave })
        // Uma sessão nova (o app aberto de novo) lê o progresso do servidor.
        val depois = SessaoViewModel(app)
        // A new view model has to load the history from the server before posicaoSalva can return
        // the 60_000 stored.
        esperar { depois.etapa == Etapa.PLAYLIST && depois.historicoCarregado && depois.historico.isNotEmpty() }
        runBlocking { assertEquals(60_000L, depois.posicaoSalva("movie", "101")) }
        // The entry was just written, so it falls inside the last day and counts as 1.
        assertEquals(1, depois.quantasSeriamLimpas(EscopoLimpeza.CONTINUAR, PeriodoLimpeza.UM_DIA))
        depois.limparHistorico(EscopoLimpeza.CONTINUAR, PeriodoLimpeza.UM_DIA)
        esperar { depois.avisos.atual != null }
        assertTrue(depois.continuarOrdenado.isEmpty())
        val outra = SessaoViewModel(app)
        // A third view model finds no history at all, so the removal reached the server and not
        // only local state.
        esperar { outra.etapa == Etapa.PLAYLIST && outra.historicoCarregado }
        assertTrue(outra.historicoCompleto.isEmpty())
    }

    @Test
    fun favoritoItemDeListaENotaFicamDepoisDeReabrir() {
        val sessao = entrarComPerfil(contaConfirmada())
        sessao.alternarFavorito("movie:101")
        var criada = false
        // criarLista reports through its callback; the flag is the only way to wait for it.
        sessao.criarLista("Fim de semana") { criada = it }
        esperar { criada }
        val lista = sessao.listas.single()
        sessao.alternarNaLista(lista.id, "series:7", dentro = true, titulo = "Série", capa = "")
        sessao.avaliar("movie:101", 5)
        // Gives the saves half a second before a fresh view model reads them back.
        Thread.sleep(500)
        val depois = SessaoViewModel(app)
        // All three collections have to be loaded before they are compared.
        esperar { depois.favoritos.isNotEmpty() && depois.listas.isNotEmpty() && depois.avaliacoes.isNotEmpty() }
        assertEquals(setOf("movie:101"), depois.favoritos)
        assertEquals(setOf("series:7"), depois.listas.single().chaves)
        assertEquals(5, depois.avaliacoes["movie:101"])
    }

    @Test
    fun pinParentalPedidoNaCategoriaBloqueadaEErradoNaoLibera() {
        val email = contaConfirmada()
        val sessao = entrarComPerfil(email)
        // The card's category "7" is the same one blocked below with chaveDaCategoria("movie",
        // "7").
        val cartao = Cartao("movie", "101", "Filme", null, "mp4", "7", "filme")
        assertFalse(sessao.temPinParental)
        sessao.definirPinParental("1234")
        sessao.alternarBloqueio(chaveDaCategoria("movie", "7"))
        // Gives the PIN and the block half a second to be saved before a new view model reads
        // them.
        Thread.sleep(500)
        val depois = SessaoViewModel(app)
        esperar { depois.temPinParental && depois.filtroDoPerfil.bloqueadas.isNotEmpty() }
        assertTrue(depois.filtroDoPerfil.pedePin(cartao))
        assertFalse(depois.parentalDesbloqueado)
        // A wrong PIN returns false and leaves the block in place.
        assertFalse(depois.conferirPinParental("0000"))
        assertFalse(depois.parentalDesbloqueado)
        assertTrue(depois.conferirPinParental("1234"))
        assertTrue(depois.parentalDesbloqueado)
        // O PIN digitado vale só até sair da conta: quem entra de novo tem de digitá-lo.
        depois.sair()
        esperar { depois.etapa == Etapa.LOGIN }
        depois.entrar(email, senha)
        esperar { depois.etapa == Etapa.PERFIS }
        depois.escolherPerfil(depois.perfis.single())
        esperar { depois.perfil != null && depois.temPinParental }
        // Even after the same profile is chosen again, the PIN has to be entered once more.
        assertFalse(depois.parentalDesbloqueado)
    }

    @Test
    fun noBasicoSuaListaCheiaLevaAosPlanos() {
        val sessao = entrarComPerfil(contaConfirmada())
        // Fills the favourites directly up to LIMITE_SUA_LISTA_BASICO, so the next toggle goes
        // over the limit.
        sessao.favoritos = (1..LIMITE_SUA_LISTA_BASICO).map { "movie:$it" }.toSet()
        sessao.alternarFavorito("movie:999")
        // The refusal happens at once with no wait: the plan request is SUA_LISTA and the title is
        // not added.
        assertEquals(Recurso.SUA_LISTA, sessao.pedidoDePlano)
        assertFalse("movie:999" in sessao.favoritos)
    }
}
