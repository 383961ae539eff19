/*
 * Runs one speech-recognition session at a time on the platform SpeechRecognizer and exposes its
 * phase, smoothed mic level and latest partial text as Compose state. ouvir creates the
 * recognizer, attaches a listener and launches a watchdog coroutine that calls parar after
 * TETO_MS. The listener moves the phase to ENTENDENDO when speech ends and routes both results and
 * errors into entregar. entregar and descartar both pass through cancelar, which destroys the
 * recognizer, returns the phase to PARADO and clears both callbacks, so later events find nothing
 * to call.
 */
package br.rvplayer.player

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * O ciclo de escuta: mic aberto até o silêncio, com nível ao vivo e parcial ao lado.
 *
 * O Android decide quando a fala acabou e manda o resultado final.
 */
object OuvinteDeVoz {
    /** Silêncio depois da fala pedido ao reconhecedor para encerrar a escuta. */
    private const val SILENCIO_DEPOIS_DE_FALAR_MS = 2500L

    /** Tempo máximo de escuta; ao fim dele a escuta é parada. */
    private const val TETO_MS = 20_000L

    /**
     * Fase pública do ciclo. [EstadoDaVoz.ENTENDENDO] é o fim da fala com o reconhecedor
     * resolvendo.
     */
    var estado by mutableStateOf(EstadoDaVoz.PARADO)
        private set

    /** Nível de entrada suavizado, 0f a 1f (RMS do mic). */
    var nivel by mutableFloatStateOf(0f)
        private set

    /** Último texto parcial reconhecido na escuta atual. */
    var parcial by mutableStateOf("")
        private set

    private var reconhecedor: SpeechRecognizer? = null
    private var aoTerminar: ((String?) -> Unit)? = null
    private var aoDescartar: (() -> Unit)? = null
    private var vigia: Job? = null
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    fun temReconhecedor(ctx: Context): Boolean = SpeechRecognizer.isRecognitionAvailable(ctx)

    fun podeOuvir(ctx: Context): Boolean = temReconhecedor(ctx)

    /**
     * Abre o ciclo. Só funciona a partir de [EstadoDaVoz.PARADO]: pedido duplicado não abre
     * dois microfones.
     */
    fun ouvir(
        ctx: Context,
        aoDescartar: () -> Unit = {},
        aoTerminar: (String?) -> Unit
    ) {
        // This guard also rejects requests made while in ENTENDENDO, so a new request made while a
        // result is still pending is dropped, not queued.
        if (estado != EstadoDaVoz.PARADO) {
            return
        }
        this.aoTerminar = aoTerminar
        this.aoDescartar = aoDescartar
        // Per-session values are reset here because cancelar zeroes nivel but leaves parcial, and
        // falou is not reset anywhere else.
        falou = false
        parcial = ""
        nivel = 0f
        estado = EstadoDaVoz.OUVINDO
        ouvirComAndroid(ctx)
        // The watchdog only asks the recognizer to finish, so the result still arrives through the
        // listener. cancelar cancels this job.
        vigia = escopo.launch {
            delay(TETO_MS)
            parar()
        }
    }

    /** Pede ao reconhecedor que finalize a fala em curso. */
    fun parar() {
        if (estado != EstadoDaVoz.OUVINDO) {
            return
        }
        // The final text still comes back through onResults or onError, which call entregar.
        reconhecedor?.stopListening()
    }

    /** Descarta a sessão atual sem entregar resultado e avisa quem pediu a escuta. */
    fun descartar() {
        if (estado == EstadoDaVoz.PARADO) {
            return
        }
        // The callback is read before cancelar runs, because cancelar sets it to null.
        val aviso = aoDescartar
        cancelar()
        aviso?.invoke()
    }

    /**
     * Aborta o ciclo: fecha o microfone sem finalizar a fala, sem resultado. Zera também os
     * retornos pendentes.
     */
    fun cancelar() {
        vigia?.cancel()
        // cancel or destroy may throw, and runCatching keeps the state reset below running anyway.
        runCatching {
            reconhecedor?.cancel()
            reconhecedor?.destroy()
        }
        reconhecedor = null
        estado = EstadoDaVoz.PARADO
        nivel = 0f
        aoTerminar = null
        aoDescartar = null
    }

    private var falou = false

    private fun ouvirComAndroid(ctx: Context) {
        val rec = SpeechRecognizer.createSpeechRecognizer(ctx)
        reconhecedor = rec
        rec.setRecognitionListener(object : RecognitionListener {
            override fun onBeginningOfSpeech() { falou = true }
            override fun onBufferReceived(buffer: ByteArray?) {}
            override fun onEvent(eventType: Int, params: Bundle?) {}
            override fun onReadyForSpeech(params: Bundle?) {}

            override fun onRmsChanged(rmsdB: Float) {
                // Normaliza o RMS para 0..1 e suaviza com o valor anterior.
                val normalizado = ((rmsdB + 2f) / 12f).coerceIn(0f, 1f)
                // Each update keeps 60% of the old level and adds 40% of the new one. For example,
                // rmsdB 4 normalizes to (4+2)/12 = 0.5, so a previous level of 0.2 becomes 0.12 +
                // 0.2 = 0.32. Values of -2 or below clamp to 0, and 10 or above clamp to 1.
                nivel = nivel * 0.6f + normalizado * 0.4f
            }

            override fun onEndOfSpeech() {
                // The level is zeroed so the meter stops while the result is pending.
                estado = EstadoDaVoz.ENTENDENDO
                nivel = 0f
            }

            override fun onError(error: Int) {
                // Entrega o parcial, se houver; senão nada.
                entregar(if (parcial.isBlank()) null else parcial)
            }

            override fun onResults(results: Bundle?) {
                // O resultado final prevalece; sem ele, vale o parcial.
                val voz = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull()
                // If the result list is missing or empty, the last partial is used instead.
                entregar(voz ?: parcial)
            }

            override fun onPartialResults(partialResults: Bundle?) {
                val melhor = partialResults
                    ?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)
                    ?.firstOrNull()
                // Blank partials are ignored so that an empty update cannot erase text already
                // heard.
                if (!melhor.isNullOrBlank()) {
                    parcial = melhor
                    // Um parcial não vazio também conta como fala.
                    falou = true
                }
            }
        })

        // Modelo livre, em pt-BR, com parciais e um único resultado.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(
                RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
            )
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, "pt-BR")
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            // Silêncio ao fim da fala antes de o reconhecedor encerrar.
            putExtra(
                "android.speech.extras.SPEECH_INPUT_COMPLETE_SILENCE_LENGTH_MILLIS",
                SILENCIO_DEPOIS_DE_FALAR_MS
            )
            putExtra(
                "android.speech.extras.SPEECH_INPUT_POSSIBLY_COMPLETE_SILENCE_LENGTH_MILLIS",
                SILENCIO_DEPOIS_DE_FALAR_MS
            )
        }
        // Se o início falhar, entrega nada em vez de derrubar o app.
        runCatching { rec.startListening(intent) }
            .onFailure { entregar(null) }
    }

    private fun entregar(texto: String?) {
        // destino is captured before cancelar clears it. The text is trimmed, and whitespace-only
        // text becomes null, so aoTerminar receives either non-empty text or null.
        val destino = aoTerminar
        cancelar()
        destino?.invoke(texto?.trim()?.takeIf { it.isNotEmpty() })
    }
}
