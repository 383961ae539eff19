package br.rvplayer.player

import android.content.Context

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import io.livekit.android.AudioOptions
import io.livekit.android.AudioType
import io.livekit.android.LiveKit
import io.livekit.android.LiveKitOverrides
import io.livekit.android.RoomOptions
import io.livekit.android.audio.NoAudioHandler
import io.livekit.android.e2ee.E2EEOptions
import io.livekit.android.events.DisconnectReason
import io.livekit.android.events.RoomEvent
import io.livekit.android.room.Room

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A voz da sala, pelo servidor de voz (LiveKit).
 */
class VozDaSala(
    private val ctx: Context,
    private val sync: SyncClient,
    private val soOuvir: Boolean,
) {
    /** A voz está ligada — falando ou só ouvindo. */
    var ligada by mutableStateOf(false)
        private set

    /** Entrou na voz só para ouvir, sem microfone. */
    var ouvindo by mutableStateOf(false)
        private set

    /** Está conectada ao servidor de voz; cai enquanto reconecta. */
    var conectada by mutableStateOf(false)
        internal set

    /** A última tentativa de conectar falhou. */
    var falhou by mutableStateOf(false)
        internal set

    /** Ninguém mais na voz com quem falar. */
    var sozinhaNaVoz by mutableStateOf(false)
        private set

    /** Motivo da última troca recusada, para a barra mostrar. */
    var motivoDaRecusa: String? by mutableStateOf(null)
        internal set

    /** Se a voz pode usar a rede móvel. Perguntado a cada tentativa. */
    var vozNo4G: () -> Boolean = { true }

    /** Se este aparelho pode falar na voz agora. */
    var falaLiberada: () -> Boolean = { true }

    /** Quem está na voz está falando agora — para acender o anel. */
    val alguemFalando: StateFlow<Boolean> get() = _alguemFalando
    private val _alguemFalando = MutableStateFlow(false)

    /**
     * Runs on Main.immediate so the Compose state is written on the main thread. SupervisorJob
     * keeps one failing child from cancelling the others.
     */
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** A sala do servidor de voz, enquanto a conexão dura. */
    internal var sala: Room? = null
    private var acompanhando: Job? = null
    private var conexao: Job? = null
    private var esperaDoToken: Job? = null
    /** Se a conexão atual publica o microfone. Um token com outro sentido
     *  faz sair e entrar de novo. */
    private var publicando = false

    /** Quem só ouve desligou a voz de propósito: não entrar sozinha de novo. */
    internal var calada = false

    /** Liga a escuta do estado da sala, dos tokens e das recusas do plano. */
    fun acompanharSala() {
        // A second call does nothing.
        if (acompanhando != null) return
        acompanhando = escopo.launch {
            launch { sync.estado.collect { e ->
                if (e.codigo == null) {
                    // Leaving the room tears down without notice and clears calada, so the next
                    // room may auto-join again.
                    desmontar()
                    calada = false
                    return@collect
                }
                // Muted by the room while speaking drops the voice. A listener stays.
                if (e.mudo && ligada && !ouvindo) desligar()
                acompanharPresenca(e)
                if (soOuvir) entrarSozinhaSePreciso(e)
            } }
            launch { sync.tokensDeVoz.collect { entrarComToken(it) } }
            launch { sync.recusasDoPlano.collect {
                // Quem só ouve continua; só a fala é cortada.
                if (it == "sem-direito-voz" && ligada && !ouvindo) {
                    desligar()
                    motivoDaRecusa = "Falar na voz é do premium. Dá para ouvir."
                }
            } }
        }
    }

    // ---- pedidos ---------------------------------------------------------

    /** O botão. Liga ou desliga a voz. Devolve se o pedido seguiu. */
    fun alternar(): Boolean {
        motivoDaRecusa = null
        // Outside a room the button is refused.
        if (!naSala) return false
        if (ligada) {
            // Quem só ouve e desliga não volta a entrar sozinha.
            calada = soOuvir
            desligar()
            return true
        }
        calada = false
        return ligar()
    }

    /** O microfone foi negado: sai da voz e avisa a sala. */
    fun semPermissao() {
        if (ligada) desligar()
        // The room is told "no voice, listener" even when the voice was already off.
        sync.avisarVoz(false, true)
    }

    // ---- operação --------------------------------------------------------

    private val naSala get() = sync.estado.value.codigo != null

    private fun ligar(): Boolean {
        val e = sync.estado.value
        val decidida = decidirVoz(
            soOuvir, falaLiberada(),
            e.mudo, sync.chave != null,
            naRedeMovel(ctx), vozNo4G(),
            e.membros.count { it.voz && it.id != e.eu },
        )
        // A null modo is a refusal, and its motivo goes to the bar.
        val modo = decidida.modo ?: run {
            motivoDaRecusa = decidida.aviso
            return false
        }
        falhou = false
        ligada = true
        ouvindo = modo == ModoDaVoz.OUVIR
        anunciar()
        // Se nada acontece, o token não veio. Não fica girando.
        esperaDoToken?.cancel()
        esperaDoToken = escopo.launch {
            delay(10_000)
            if (ligada && sala == null) {
                desligar()
                falhou = true
            }
        }
        acompanharPresenca(e)
        return true
    }

    /** Avisa a sala que a voz deste aparelho está ligada. */
    private fun anunciar() {
        sync.avisarVoz(true, soOuvir, ouvindo)
    }

    /** Sai da voz e, se estava ligada, avisa a sala. */
    internal fun desligar() {
        // Read before clearing, so the room is told only when the voice really was on.
        val era = ligada
        ligada = false
        ouvindo = false
        sozinhaNaVoz = false
        conectada = false
        esperaDoToken?.cancel()
        sairDoServidorDeVoz()
        if (era) sync.avisarVoz(false, soOuvir)
        _alguemFalando.value = false
    }

    // ---- o servidor de voz ----------------------------------------------

    /** Chegou um token. Entra na sala do servidor, ou entra de novo quando
     *  o sentido (publicar ou não) mudou. */
    internal fun entrarComToken(t: TokenDeVoz) {
        // Tokens that arrive after the voice was turned off are ignored.
        if (!ligada) return
        // Mesma sala e mesmo sentido: nada a refazer.
        if (sala != null && publicando == t.publicar) return
        val chave = sync.chave ?: run {
            // Sem a chave da sala não há como cifrar a voz.
            desligar()
            motivoDaRecusa = "Para a voz, entre pelo link do convite."
            return
        }
        esperaDoToken?.cancel()
        // The previous room is released before the new one is created.
        sairDoServidorDeVoz()
        val app = ctx.applicationContext
        val batida = LacreDaSala.chaveDaVoz(chave)
        val opcoes = RoomOptions(e2eeOptions = E2EEOptions(batida))
        // Áudio como mídia, com o cancelamento de eco e a supressão de ruído
        // do próprio aparelho.
        val audio = AudioOptions(
            AudioType.MediaAudioType(),
            NoAudioHandler(),
            null,
            {
                it.setUseHardwareAcousticEchoCanceler(true)
                it.setUseHardwareNoiseSuppressor(true)
            },
            true,
            null,
            true,
        )
        val novo = LiveKit.create(
            app, opcoes, LiveKitOverrides(audioOptions = audio),
        )
        // Set before connect so that tratarEvento's identity check already accepts the new room's
        // first events.
        sala = novo
        publicando = t.publicar
        // Escutar antes de conectar: o que a sala disser na entrada já conta.
        conexao = escopo.launch {
            // Launched inside conexao, so cancelling conexao in sairDoServidorDeVoz also stops
            // this collector.
            launch { novo.events.events.collect { tratarEvento(novo, it) } }
            try {
                novo.connect(t.url, t.token)
                // Quem só ouve conecta sem ligar o microfone.
                if (t.publicar && !ouvindo) novo.localParticipant.setMicrophoneEnabled(true)
                conectada = true
                falhou = false
            } catch (_: Throwable) {
                // Só derruba se esta ainda é a sala atual.
                if (sala === novo) {
                    desligar()
                    falhou = true
                }
            }
        }
    }

    internal fun tratarEvento(room: Room, e: RoomEvent) {
        // Eventos de uma sala que já foi trocada não contam.
        if (sala !== room) return
        when (e) {
            is RoomEvent.ActiveSpeakersChanged -> falando(e.speakers.isNotEmpty())
            is RoomEvent.Reconnecting -> conectada = false
            is RoomEvent.Reconnected -> conectada = true
            // CLIENT_INITIATED é a saída pedida daqui: nada a fazer.
            is RoomEvent.Disconnected -> when (e.reason) {
                DisconnectReason.CLIENT_INITIATED -> {}
                // Removed or room gone: turn off without marking falhou.
                DisconnectReason.PARTICIPANT_REMOVED, DisconnectReason.ROOM_DELETED ->
                    desligar()
                else -> {
                    desligar()
                    falhou = true
                }
            }
            else -> {}
        }
    }

    /** O anel não pisca por cada pausinha de quem fala. Solta atrasado. */
    private var silencioDaFala: Job? = null
    private fun falando(alguem: Boolean) {
        // Every change cancels a pending release. Speakers empty at 0 ms and back at 500 ms keep
        // the ring lit. Only 900 ms of silence turns it off.
        silencioDaFala?.cancel()
        if (alguem) {
            _alguemFalando.value = true
            return
        }
        silencioDaFala = escopo.launch {
            delay(900)
            _alguemFalando.value = false
        }
    }

    private fun sairDoServidorDeVoz() {
        conexao?.cancel()
        conexao = null
        silencioDaFala?.cancel()
        silencioDaFala = null
        // sala is cleared before release. A release error is swallowed so teardown always
        // finishes.
        val velha = sala ?: return
        sala = null
        publicando = false
        runCatching { velha.release() }
    }

    // ---- presença --------------------------------------------------------

    internal fun acompanharPresenca(e: EstadoSala) {
        if (!ligada) {
            sozinhaNaVoz = false
            return
        }
        val eu = e.eu
        val outrosFalando = e.membros.count { it.voz && it.id != eu && !it.ouvinte }
        // Only listening: alone once nobody is speaking. Speaking: alone only when no other member
        // is in the voice at all, listeners included.
        sozinhaNaVoz = if (ouvindo) {
            outrosFalando == 0
        } else {
            outrosFalando == 0 && e.membros.none { it.voz && it.id != eu }
        }
        // A sala não tem este aparelho na voz: anuncia de novo, no máximo
        // a cada 5 s.
        val eu2 = e.membros.find { it.id == eu } ?: return
        val agora = System.currentTimeMillis()
        // reanunciadaEm starts at 0, so the first mismatch always re-announces.
        if (e.conectado && !eu2.voz && agora - reanunciadaEm > 5_000) {
            reanunciadaEm = agora
            anunciar()
        }
    }

    private var reanunciadaEm = 0L

    /** Já avisou a sala, nesta conexão, que está sem voz. */
    private var avisouSemMicrofone = false

    /** Quem só ouve entra sozinha na voz quando há alguém falando nela. */
    internal fun entrarSozinhaSePreciso(e: EstadoSala) {
        // Once per connection, and reset in desmontar. A listener who is not on tells the room it
        // has no microphone.
        if (!avisouSemMicrofone && e.conectado) {
            avisouSemMicrofone = true
            if (!ligada) sync.avisarVoz(false, true)
        }
        // Auto-join only when off, not deliberately silenced and holding the room key.
        if (ligada || calada || sync.chave == null) return
        if (e.membros.any { it.voz && !it.ouvinte && it.id != e.eu }) ligar()
    }

    /** Saiu da sala: desmonta a voz sem avisar ninguém. */
    internal fun desmontar() {
        avisouSemMicrofone = false
        // avisouSemMicrofone is reset even when there is nothing else to undo.
        if (!ligada && sala == null) return
        ligada = false
        ouvindo = false
        conectada = false
        sozinhaNaVoz = false
        esperaDoToken?.cancel()
        sairDoServidorDeVoz()
        _alguemFalando.value = false
    }

    /** Cancela tudo. */
    fun soltar() {
        // The voice is taken down before the scope is cancelled. After that nothing launched here
        // runs.
        desmontar()
        acompanhando?.cancel()
        acompanhando = null
        escopo.cancel()
    }
}
