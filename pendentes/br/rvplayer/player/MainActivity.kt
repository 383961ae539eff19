package br.rvplayer.player

import android.app.PictureInPictureParams
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.KeyEvent
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.lifecycle.ViewModelProvider

class MainActivity : ComponentActivity() {
    // Se o aparelho está em modo "Picture-in-Picture".
    private val emPiP = mutableStateOf(false)

    // Um código pedido por um link (https:// ou rvplayer://), vindo de dentro ou de fora.
    // Fica guardado aqui e é entregue à tela.
    private val codigoDeLink = CodigoDeLink()

    /** Lê o link que abriu a tela (ou chegou depois, com o app já aberto). */
    private fun lerCodigo(intent: Intent?) {
        // An intent without data changes nothing, so a code read earlier stays in place. Unknown
        // schemes and hosts are ignored the same way.
        val uri = intent?.data ?: return
        when (uri.scheme) {
            "https" -> uri.toString().conviteDoTexto()?.let { codigoDeLink.sala = it }
            "rvplayer" -> when (uri.host) {
                "parear" -> uri.toString().pedidoDoLink()?.let { codigoDeLink.valor = it }
                "sala" -> uri.toString().conviteDoTexto()?.let { codigoDeLink.sala = it }
            }
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Replaces the stored intent so later reads of intent see this link, not the one that
        // first opened the Activity.
        setIntent(intent)
        lerCodigo(intent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Pede pro app desenhar de ponta a ponta (atrás da barra de status)
        enableEdgeToEdge()
        super.onCreate(savedInstanceState)
        // These start before setContent, so they are ready before the first composition.
        CacheDeDetalhes.iniciar(this)
        Fontes.iniciar(this)
        CacheDeCatalogo.iniciar(this)
        Previa.acompanharRede(this)

        // Descobre se é uma Android TV fazendo três verificações:
        // 1) o aparelho avisa que suporta "leanback" (TV)?
        // 2) o aparelho é um Fire TV da Amazon?
        // 3) o modo do sistema é "Television"?
        val tecnicoTv =
            packageManager.hasSystemFeature(PackageManager.FEATURE_LEANBACK) ||
                packageManager.hasSystemFeature("amazon.hardware.fire_tv") ||
                (getSystemService(Context.UI_MODE_SERVICE) as UiModeManager).currentModeType ==
                Configuration.UI_MODE_TYPE_TELEVISION
        // Esta tela também recebe o próprio link de pareamento (deep link rvplayer://parear).
        lerCodigo(intent)

        setContent {
            val tv = tecnicoTv
            TelaTv.ativa = tv
            // Na TV, a densidade é multiplicada pela escala do tamanho escolhido.
            val base = if (tv) TelaTv.tamanho.escala else 1f
            val densidade = LocalDensity.current
            // CompositionLocalProvider é o "portador de contexto": a "variável global" chamada
            // LocalEmPiP passa a valer para toda a árvore abaixo.
            CompositionLocalProvider(
                LocalEmPiP provides emPiP.value,
                LocalEhTv provides tv,
                LocalCodigoDePareamento provides codigoDeLink,
                LocalDensity provides Density(densidade.density * base, densidade.fontScale),
            ) { App() }
        }
    }

    /** O ViewModel do player, que sobrevive a recriações da Activity. */
    private fun player(): PlayerViewModel = ViewModelProvider(this)[PlayerViewModel::class.java]

    // Aqui interceptamos as TECLAS do controle antes de qualquer um ficar sabendo.
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Guardamos quais teclas chegam aqui, para diagnóstico.
        DiagnosticoDeTeclas.anotar(event)

        // Em REPOUSO, o toque que acorda a tela é consumido e não age. Ver [Descanso].
        if (event.action == KeyEvent.ACTION_DOWN && Descanso.tecla()) return true

        // Enquanto a voz escuta, o OK / Enter / Select é engolido aqui; soltá-lo encerra a escuta.
        if (OuvinteDeVoz.estado != EstadoDaVoz.PARADO) {
            // Other keys fall through to the normal handling below, even while voice is listening.
            when (event.keyCode) {
                KeyEvent.KEYCODE_ENTER,
                KeyEvent.KEYCODE_DPAD_CENTER,
                KeyEvent.KEYCODE_NUMPAD_ENTER -> {
                    // Both press and release are consumed here, so neither reaches the focused
                    // view; only the release stops listening.
                    if (event.action == KeyEvent.ACTION_UP) OuvinteDeVoz.parar()
                    return true
                }
            }
        }

        return when (event.keyCode) {
            // Botão do MICROFONE (e KEYCODE_SEARCH / KEYCODE_ASSIST, que alguns controles mandam):
            // apertar pede a voz, soltar a libera.
            KeyEvent.KEYCODE_VOICE_ASSIST,
            KeyEvent.KEYCODE_ASSIST,
            KeyEvent.KEYCODE_SEARCH -> {
                // repeatCount == 0 makes a held button ask for voice once, not on every
                // auto-repeated ACTION_DOWN.
                if (event.action == KeyEvent.ACTION_DOWN && event.repeatCount == 0) PedidoDeVoz.pedir()
                if (event.action == KeyEvent.ACTION_UP) PedidoDeVoz.soltar()
                true
            }
            else -> super.dispatchKeyEvent(event)
        }
    }

    // A busca do sistema também abre a voz.
    override fun onSearchRequested(): Boolean {
        // super is not called, so the system search UI does not open. Returning true marks the
        // request as handled.
        PedidoDeVoz.pedir()
        return true
    }

    // Ao sair do app com o vídeo tocando, tenta encolher para o modo PiP.
    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        val model = player()
        if (model.podeEntrarEmPiP && model.tocando) {
            // PiP depende do plano da sessão.
            if (!liberado(ViewModelProvider(this)[SessaoViewModel::class.java].plano, Recurso.PIP)) return
            // Dentro do runCatching para não derrubar o app se o sistema recusar.
            runCatching {
                enterPictureInPictureMode(
                    PictureInPictureParams.Builder().setAspectRatio(model.razaoParaPiP()).build()
                )
            }
        }
    }

    // Avisos do sistema de que o app entrou ou saiu do modo PiP. Ao entrar, a orientação
    // volta ao automático.
    override fun onPictureInPictureModeChanged(emModoPiP: Boolean, novaConfig: Configuration) {
        super.onPictureInPictureModeChanged(emModoPiP, novaConfig)
        emPiP.value = emModoPiP
        if (emModoPiP) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
    }
}
