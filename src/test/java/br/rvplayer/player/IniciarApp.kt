package br.rvplayer.player

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Lança o app: sobe os substitutos em 127.0.0.1, abre a MainActivity pelo manifesto no Robolectric
 * (a casa do app aqui), espera a primeira tela assentar e imprime os textos dela.
 * `mvn -B test -Dtest=IniciarApp`
 */
@RunWith(RobolectricTestRunner::class)
class IniciarApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun iniciar() {
        prepararAmbiente()
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // A primeira tela assentou quando os textos param de mudar.
        val ate = System.currentTimeMillis() + 20_000
        var antes = emptyList<String>()
        var estavel = 0
        while (estavel < 5 && System.currentTimeMillis() < ate) {
            shadowOf(Looper.getMainLooper()).idle()
            compose.waitForIdle()
            Thread.sleep(100)
            val agora = textosNaTela(compose)
            estavel = if (agora == antes && agora.isNotEmpty()) estavel + 1 else 0
            antes = agora
        }
        println("A primeira tela do app mostra:")
        antes.forEach { println("  $it") }
    }
}
