/*
 * Compose tests for two room screens: TelaCodigo showing the invite link and who is present, and
 * TelaEntrar reporting an unknown code. The second test uses a real SyncClient at URL_SERVIDOR
 * after Substitutos.iniciarTodos(). It waits on the client's state flow and closes the client with
 * sair() at the end.
 */
package br.rvplayer.player

import androidx.compose.runtime.collectAsState
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import br.rvplayer.substitutos.Substitutos
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TelasDaSalaTest {
    @get:Rule
    val compose = createComposeRule()

    @Test
    fun aTelaDoCodigoMostraOConviteComAChave() {
        val chave = ChaveDaSala.nova()
        compose.setContent {
            TelaCodigo(EstadoSala(codigo = "ABCD", nomes = listOf("Ana", "Bia")), "Ana", URL_SERVIDOR, chave, {}, {})
        }
        // The link on screen must equal linkDaSala for the same code and key. The current user,
        // Ana, is shown as "Você" next to Bia.
        compose.onNodeWithText(linkDaSala("ABCD", chave)).assertExists()
        compose.onNodeWithText("Você e Bia").assertExists()
    }

    @Test
    fun umCodigoQueNaoExisteMostraOErroDoApp() {
        Substitutos.iniciarTodos()
        val sync = SyncClient(URL_SERVIDOR, "cliente-entrar", "Bia")
        compose.setContent {
            TelaEntrar(sync.estado.collectAsState().value, { sync.entrarNaSala(it) }, {})
        }
        compose.onNode(hasSetTextAction()).performTextInput("QQQQ")
        compose.onNode(hasText("Entrar") and hasClickAction()).performClick()
        // The error arrives asynchronously from the server's reply, so the test waits up to 15 s
        // for estado.erro to be set.
        compose.waitUntil(15_000) { sync.estado.value.erro != null }
        val erro = "Esse código não existe. Confira o link ou as quatro letras."
        assertEquals(erro, sync.estado.value.erro)
        compose.onNodeWithText(erro).assertExists()
        sync.sair()
    }
}
