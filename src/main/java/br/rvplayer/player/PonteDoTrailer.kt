package br.rvplayer.player

import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.JavascriptInterface

/**
 * Ponte entre o JavaScript da página do trailer e o app nativo: repassa os
 * avisos de reprodução na thread principal.
 */
internal class PonteDoTrailer(
    private val aoMudar: (Boolean) -> Unit,
    private val aoFalhar: () -> Unit,
) {
    /**
     * JavascriptInterface calls arrive off the main thread. The callbacks are posted here so they
     * always run on the main looper.
     */
    private val principal = Handler(Looper.getMainLooper())

    @JavascriptInterface fun tocando() { principal.post { aoMudar(true) } }
    @JavascriptInterface fun parou() { principal.post { aoMudar(false) } }
    /**
     * Playback is marked stopped before the failure is reported.
     */
    @JavascriptInterface fun falhou() { principal.post { aoMudar(false); aoFalhar() } }
    @JavascriptInterface fun registrar(texto: String) { Log.i("Previa", texto) }
}
