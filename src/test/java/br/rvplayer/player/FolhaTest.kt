/*
 * Checks that Folha on a phone shows its content in place, and on a TV opens one TV window,
 * counted by JanelasTv.abertas. In both cases the button inside gets exactly one click.
 */
package br.rvplayer.player

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FolhaTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * LocalEhTv selects the phone or the TV behaviour for the Folha composed inside it.
     */
    private fun folhaComBotao(tv: Boolean, aoTocar: () -> Unit) = compose.setContent {
        CompositionLocalProvider(LocalEhTv provides tv) {
            Folha(aoFechar = {}) { BotaoSolido("Confirmar", aoTocar) }
        }
    }

    @Test
    fun noCelularAFolhaFicaNoLugarSemJanelaDeTv() {
        // The count is read before composing and compared relatively, since JanelasTv.abertas may
        // already be nonzero from other tests in the same process.
        val antes = JanelasTv.abertas
        var toques = 0
        folhaComBotao(tv = false) { toques++ }
        compose.onNodeWithText("Confirmar").performClick()
        assertEquals(1, toques)
        assertEquals(antes, JanelasTv.abertas)
    }

    @Test
    fun naTvAFolhaAbreUmaJanelaDeTv() {
        val antes = JanelasTv.abertas
        var toques = 0
        folhaComBotao(tv = true) { toques++ }
        compose.onNodeWithText("Confirmar").performClick()
        assertEquals(1, toques)
        assertEquals(antes + 1, JanelasTv.abertas)
    }
}
