/*
 * Runs the live-TV screens at a phone size, using a catalog loaded through the demonstration
 * account. Each test first loads the catalog to completion, then sets one composable. It waits
 * until the expected texts reach the semantics tree, read through textosNaTela, and then asserts
 * on them or clicks them. prepararAmbiente must run before each test so that the substitutes are
 * up and the network reports internet. The guide cache lives in the test instance and is handed to
 * every composable that reads the guide.
 */
package br.rvplayer.player

import android.os.Looper
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A TV ao vivo no celular: o painel de canais, a folha do canal, o guia do plano e o catch-up. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w480dp-h1600dp")
class AoVivoTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * host is everything before "/demo/" in the demonstration list, and the archive test checks
     * that the resolved URL starts with it.
     */
    private val host = BuildConfig.LISTA_DE_DEMONSTRACAO.substringBefore("/demo/")
    private val conta = Conta(host, "demo", "demo123")
    private val cache = CacheDeEpg()
    private val programasDoEsporte = listOf("Mesa Redonda", "Futebol Ao Vivo")

    @Before
    fun subir() = prepararAmbiente()

    /**
     * runBlocking makes carregar finish before setContent, so canais and categoriasAoVivo are
     * already filled when the panel first composes.
     */
    private fun catalogo() = EstadoCatalogo().apply { runBlocking { carregar(conta) } }

    /**
     * Matches by substring on the merged tree and fails after 15 s if nothing contains texto.
     */
    private fun esperarTexto(texto: String) =
        compose.waitUntil(15_000) { compose.onAllNodes(hasText(texto, substring = true)).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun abaAoVivoListaOsCanaisPorCategoriaComOQueEstaNoAr() {
        val estado = catalogo()
        compose.setContent {
            PainelDeCanais(estado.canais, estado.categoriasAoVivo, "", emptySet(), conta, cache, 0.dp, {})
        }
        compose.onNodeWithText("Esportes").performClick()
        // A sports program title on screen shows that the chosen category's guide has loaded, not
        // just its channel names.
        compose.waitUntil(15_000) { textosNaTela(compose).any { it in programasDoEsporte } }
        val textos = textosNaTela(compose)
        assertTrue(textos.containsAll(listOf("Todos os canais", "Notícias", "Canal Esporte", "Canal Esporte 2")))
        assertTrue("Canal Notícias" !in textos)
    }

    @Test
    fun oBasicoVeDoisDiasDoGuiaEOsPlanosAlem() {
        val sessao = SessaoViewModel(ApplicationProvider.getApplicationContext())
        val canal = catalogo().canais.first { it.id == "302" }
        compose.setContent {
            FolhaDoCanal(canal, conta, cache, false, {}, {}, {}, null,
                diasDoGuia(sessao.plano)) { sessao.pedirPlano(Recurso.GUIA_7_DIAS) }
        }
        esperarTexto("Amanhã")
        assertTrue(textosNaTela(compose).any { it in programasDoEsporte })
        compose.onNodeWithText("Amanhã").assertExists()
        // The first label ending in " · premium" is a guide day locked for the plan that
        // diasDoGuia derives from sessao.plano.
        val terceiro = textosNaTela(compose).first { it.endsWith(" · premium") }
        // Without this, the click can land before the sheet's entry animation finishes.
        compose.mainClock.advanceTimeBy(1_000) // a folha termina de subir
        compose.onNodeWithText(terceiro).performClick()
        compose.onNodeWithText("Ver os planos").performClick()
        // Draining the main looper lets pedirPlano's effect reach sessao before pedidoDePlano is
        // read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Recurso.GUIA_7_DIAS, sessao.pedidoDePlano)
    }

    @Test
    fun programaQueJaPassouTocaOEnderecoDoArquivo() {
        val canal = catalogo().canais.first { it.id == "301" }
        var pedido: NoAr? = null
        compose.setContent {
            FolhaDoCanal(canal, conta, cache, false, {}, {}, {}, { pedido = it })
        }
        esperarTexto("Amanhã")
        // A "Hoje, " or "Ontem, " label marks a program that has already aired, so it can be
        // played from the archive.
        compose.waitUntil(15_000) { textosNaTela(compose).any { it.startsWith("Hoje, ") || it.startsWith("Ontem, ") } }
        val quando = textosNaTela(compose).first { it.startsWith("Hoje, ") || it.startsWith("Ontem, ") }
        compose.mainClock.advanceTimeBy(1_000) // a folha termina de subir
        compose.onNodeWithText(quando).performClick()
        // A folha fecha com a animação de saída e só então entrega o programa escolhido.
        compose.mainClock.advanceTimeBy(1_000)
        compose.waitForIdle()
        // pedido!! fails here if the sheet never handed back the chosen program.
        val url = EnderecoDeVideo.resolver(conta, conteudoDoArquivo(canal, pedido!!))!!
        assertTrue(url, url.startsWith("$host/timeshift/demo/demo123/60/") && url.endsWith("/301.ts"))
        // Fetching the URL shows that the substitute server accepts it. use closes the response
        // after the code is read.
        assertEquals(200, Xtream.http.newCall(Request.Builder().url(url).build()).execute().use { it.code })
    }
}
