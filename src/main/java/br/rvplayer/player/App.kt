/*
 * Builds the app's root composable. On each recomposition it reads settings from SessaoViewModel,
 * copies the preview flags into Previa, and picks a light or dark Material color scheme. It then
 * provides notices, a CamadaDeFolhas and the click indication to the app's body (AppBody).
 */
package br.rvplayer.player

import androidx.compose.foundation.LocalIndication
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.viewmodel.compose.viewModel

private const val VIGIA_DO_APARELHO_MS = 30000L

/** Indica se a tela está em picture-in-picture. */
val LocalEmPiP = staticCompositionLocalOf { false }

/** O código de pareamento disponível para a interface. */
val LocalCodigoDePareamento = staticCompositionLocalOf { CodigoDeLink() }

@Composable
fun App() {
    val sessao: SessaoViewModel = viewModel()
    val context = LocalContext.current
    // These assignments run on every recomposition, so Previa always follows the session's current
    // values before any content below is composed.
    Previa.ligadaNaTv = sessao.previaAoFocar
    Previa.noCelular = sessao.previaNoCelular
    Previa.comSom = sessao.somDasPrevias
    // As cores do app seguem o tema e o acento que o plano deixa usar.
    Cores.aplicarTema(temaEfetivo(sessao.tema, sessao.plano), acentoEfetivo(sessao.acento, sessao.plano))
    // Both schemes take the same Cores values. Only the base scheme changes, so roles not listed
    // here come from its light or dark defaults.
    MaterialTheme(
        colorScheme = if (sessao.temaClaro) lightColorScheme(
            primary = Cores.sincronizado,
            background = Cores.fundo,
            onBackground = Cores.texto,
            surface = Cores.superficie,
            onSurface = Cores.texto
        )
        else darkColorScheme(
            primary = Cores.sincronizado,
            background = Cores.fundo,
            onBackground = Cores.texto,
            surface = Cores.superficie,
            onSurface = Cores.texto
        )
    ) {
        // Because of remember, one instance survives recompositions, so the local and the
        // AppBody argument share the same object.
        val folhas = remember { CamadaDeFolhas() }
        // Na TV os cliques não mostram indicação; fora dela vale a indicação atual.
        val indication =
            if (LocalEhTv.current) SemIndicacaoNaTv else LocalIndication.current
        CompositionLocalProvider(
            LocalAvisos provides sessao.avisos,
            LocalCamadaDeFolhas provides folhas,
            LocalIndication provides indication
        ) {
            remember(sessao, folhas) { AppBody(sessao, folhas) }()
        }
    }
}
