/*
 * Compose tests for the account screens: login, account creation and profile choice. Each screen
 * is rendered alone, with callbacks that record what it hands back. Helpers find clickable nodes
 * by text, scroll to buttons below the fold and fill the text fields in on-screen order.
 */
package br.rvplayer.player

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TelasDeContaTest {
    @get:Rule
    val compose = createComposeRule()

    private fun tocarBotao(texto: String) = compose.onNode(hasText(texto) and hasClickAction()).performClick()

    // Nos formulários o botão pode ficar abaixo da dobra: rola até ele antes de tocar.
    private fun rolarETocar(texto: String) =
        compose.onNode(hasText(texto) and hasClickAction()).performScrollTo().performClick()

    /**
     * Text i goes into the i-th editable field. Callers list values in the fields' screen order:
     * e-mail, password, then confirmation.
     */
    private fun digitar(vararg textos: String) = textos.forEachIndexed { i, texto ->
        compose.onAllNodes(hasSetTextAction())[i].performTextInput(texto)
    }

    @Test
    fun oFormularioDeEntrarEntregaEmailESenha() {
        var recebido: Pair<String, String>? = null
        compose.setContent {
            TelaLogin(erro = null, ocupado = false, aoEntrar = { e, s -> recebido = e to s }, aoEntrarPeloCelular = {})
        }
        // The first "Entrar" tap opens the form. The second one, after scrolling, submits it.
        tocarBotao("Entrar")
        digitar("ana@exemplo.com", "segredo1")
        rolarETocar("Entrar")
        assertEquals("ana@exemplo.com" to "segredo1", recebido)
    }

    @Test
    fun criarContaComSenhasDiferentesERecusado() {
        var criou = false
        compose.setContent {
            TelaLogin(
                erro = null, ocupado = false, aoEntrar = { _, _ -> }, aoEntrarPeloCelular = {},
                aoCriarConta = { _, _ -> criou = true },
            )
        }
        tocarBotao("Criar conta")
        digitar("ana@exemplo.com", "segredo12", "segredo13")
        rolarETocar("Criar conta")
        // Because "segredo12" and "segredo13" differ, aoCriarConta is never called and the
        // mismatch message is shown instead.
        assertTrue(!criou)
        compose.onNodeWithText("As senhas não são iguais.").assertExists()
    }

    @Test
    fun perfilComPinPedeOPinAntesDeEscolher() {
        var escolhido: Perfil? = null
        var adicionou = false
        // pinHash comes from CadeadoDePin.guardar, so comPinPerfil reports this profile as locked.
        val ana = Perfil(id = "p1", nome = "Ana", pinHash = CadeadoDePin.guardar("1234"))
        compose.setContent {
            TelaPerfis(
                perfis = listOf(ana), ocupado = false, erro = null,
                aoEscolher = { escolhido = it }, aoCriar = {}, aoRenomear = { _, _, _ -> }, aoApagar = { _, _ -> },
                aoSairDaConta = {}, comPinPerfil = { it.pinHash != null }, aoAdicionar = { adicionou = true },
            )
        }
        // The profile's clickable text is its initial "A". Tapping it shows the PIN prompt instead
        // of calling aoEscolher.
        tocarBotao("A")
        compose.onNodeWithText("Digite o PIN deste perfil.").assertExists()
        assertNull(escolhido)
        "1234".forEach { tocarBotao(it.toString()) }
        // Only after the four correct digits is Ana handed to aoEscolher, and aoAdicionar is never
        // touched.
        assertEquals(ana, escolhido)
        assertTrue(!adicionou)
    }
}
