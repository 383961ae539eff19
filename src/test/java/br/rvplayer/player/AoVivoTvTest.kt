/*
 * Runs the live-TV screens at a TV size (1280×720 dp), using the same catalog, cache and
 * environment setup as the phone tests. It covers three paths: a category list with numbered
 * channels and a now/next preview, the grid guide opening an archived program, and digit keys
 * switching channels. acoes builds an AcoesTv whose callbacks do nothing except the two that a
 * test wants to observe.
 */
package br.rvplayer.player

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performKeyInput
import androidx.compose.ui.test.pressKey
import androidx.compose.ui.test.requestFocus
import androidx.compose.ui.unit.dp
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** A TV ao vivo: categorias, canais numerados, a prévia com o agora e o a seguir, o guia e o zapeio. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w1280dp-h720dp")
class AoVivoTvTest {
    @get:Rule
    val compose = createComposeRule()

    private val host = BuildConfig.LISTA_DE_DEMONSTRACAO.substringBefore("/demo/")
    private val conta = Conta(host, "demo", "demo123")
    private val cache = CacheDeEpg()

    @Before
    fun subir() = prepararAmbiente()

    private fun catalogo() = EstadoCatalogo().apply { runBlocking { carregar(conta) } }

    /**
     * Only the seventh and eleventh arguments are wired, to abrirCanal and abrirArquivo. Every
     * other action is a no-op.
     */
    private fun acoes(abrirCanal: (Cartao) -> Unit, abrirArquivo: (Cartao, NoAr) -> Unit = { _, _ -> }) =
        AcoesTv({}, {}, {}, {}, {}, {}, abrirCanal, {}, {}, {}, abrirArquivo)

    @Test
    fun categoriaMostraOsCanaisNumeradosComAgoraEASeguirEAbreOCanal() {
        val estado = catalogo()
        val sessao = SessaoViewModel(ApplicationProvider.getApplicationContext())
        var aberto: Cartao? = null
        compose.setContent { AoVivoTv(sessao, estado, conta, cache, acoes({ aberto = it })) }
        compose.onNodeWithText("Esportes").performClick()
        // Focusing a channel row, not clicking it, is what fills the preview with its "AGORA" and
        // "A SEGUIR" programs.
        compose.onNodeWithText("Canal Esporte 2").requestFocus()
        compose.waitUntil(15_000) { "AGORA" in textosNaTela(compose) }
        val textos = textosNaTela(compose)
        // The lone "2" and "3" are row numbers. "3  Canal Esporte 2", with two spaces, is the
        // numbered title in the preview.
        assertTrue(textos.containsAll(listOf("2", "Canal Esporte", "3", "3  Canal Esporte 2", "A SEGUIR")))
        assertTrue("Canal Notícias" !in textos)
        assertTrue(textos.any { it in listOf("Gols da Rodada", "Bastidores") })
        compose.onNodeWithText("Canal Esporte 2").performClick()
        assertEquals("303", aberto?.id)
    }

    @Test
    fun guiaMostraAGradeDosCanaisEUmProgramaQuePassouAbreOArquivo() {
        val estado = catalogo()
        val sessao = SessaoViewModel(ApplicationProvider.getApplicationContext())
        var arquivo: Pair<Cartao, NoAr>? = null
        compose.setContent {
            AoVivoTv(sessao, estado, conta, cache, acoes({}) { canal, p -> arquivo = canal to p })
        }
        compose.onNodeWithText("Guia").performClick()
        compose.waitUntil(15_000) {
            // The wait also requires the cache to hold past programs for channel 301, because the
            // next line reads them straight from the cache.
            textosNaTela(compose).containsAll(listOf("Mesa Redonda", "Gols da Rodada")) && cache.passados("301") != null
        }
        val passado = cache.passados("301")!!.maxBy { it.fim }
        // Matching the title together with its time range picks one cell even when a title repeats
        // in the grid.
        compose.onNode(hasText(passado.titulo) and hasText(faixaDeHorario(passado.inicio, passado.fim)!!))
            .performScrollTo().performClick()
        assertEquals("301" to passado, arquivo?.let { it.first.id to it.second })
    }

    @OptIn(ExperimentalTestApi::class)
    @Test
    fun teclasNumericasTrocamDeCanal() {
        val estado = catalogo()
        var trocado: Cartao? = null
        compose.setContent {
            // The focusable Box stands in for the player content, so that key events reach
            // ZapeioTv through it.
            ZapeioTv(true, estado.canais, Conteudo("live", "301", "m3u8", "Canal Notícias"), conta, cache, { trocado = it }) {
                Box(Modifier.size(40.dp).testTag("player").focusable())
            }
        }
        compose.onNodeWithTag("player").requestFocus()
        compose.onNodeWithTag("player").performKeyInput { pressKey(Key.Three) }
        // "3_" is the number being typed, shown while more digits can still follow.
        compose.onNodeWithText("3_").assertExists()
        // Advancing the clock 2 s without another key commits the number, so channel 3 opens (id
        // 303) and its name is shown.
        compose.mainClock.advanceTimeBy(2_000)
        assertEquals("303", trocado?.id)
        compose.onNodeWithText("Canal Esporte 2").assertExists()
    }
}
