package br.rvplayer.player

import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.test.core.app.ApplicationProvider
import br.rvplayer.substitutos.Substitutos
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/** Prepara o Robolectric como a casa do app: os substitutos de pé e uma rede com internet. */
internal fun prepararAmbiente() {
    Substitutos.iniciarTodos()
    val app: Application = ApplicationProvider.getApplicationContext()
    // A rede padrão do Robolectric não anuncia internet.
    val cm = app.getSystemService(ConnectivityManager::class.java)!!
    val capacidades = ShadowNetworkCapabilities.newInstance()
    shadowOf(capacidades).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capacidades)
}

/** Os textos na tela agora (janelas e folhas também), na ordem da árvore. */
internal fun textosNaTela(compose: ComposeTestRule): List<String> =
    compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
        .fetchSemanticsNodes(atLeastOneRootRequired = false)
        .flatMap { no -> no.config[SemanticsProperties.Text].map { it.text } }
