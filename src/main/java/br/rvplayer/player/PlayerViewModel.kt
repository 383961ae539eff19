package br.rvplayer.player

import android.app.Application
import android.util.Rational
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.media3.common.C
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.common.Tracks
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import java.lang.ref.WeakReference
import java.security.MessageDigest
import kotlin.math.abs
import kotlin.ranges.coerceIn
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.launch

private const val ESPERA_ENTRE_CORRECOES_MS = 10_000L

private const val LIMITE_DE_ATRASO_MS = 30_000L
private const val SUBIDA_DO_VOLUME_MS = 450L
private const val DESCIDA_DO_VOLUME_MS = 180L
private const val ESPERA_ANTES_DE_AVISAR_MS = 350L

private const val ESPERA_ENTRE_TENTATIVAS_MS = 1_800L
private const val MAXIMO_DE_TENTATIVAS = 3

private const val VOLUME_COM_VOZ = 0.25f
const val TOLERANCIA = 150L  // abaixo disso o atraso não pede correção
const val LIMITE_SALTO = 1_500L
private const val AJUSTE_MAXIMO = 0.08f             // no máximo acelera/desacelera 8%

/**
 * Impressão do painel: o endereço sem barra final, em minúsculas, passado por SHA-256. Dois
 * aparelhos no mesmo painel têm a mesma impressão, e o endereço não sai do aparelho.
 */
internal fun impressaoDoPainel(host: String): String =
    MessageDigest.getInstance("SHA-256").digest(host.trim().trimEnd('/').lowercase().toByteArray())
        .joinToString("") { "%02x".format(it) }.take(32)

/**
 * Velocidade de reprodução para tirar o atraso em [diff] ms — positivo atrasado,
 * negativo adiantado. Abaixo de [TOLERANCIA] a velocidade fica em 1; acima,
 * o ajuste é `diff/12000`, limitado a ±[AJUSTE_MAXIMO].
 */
internal fun velocidadeDeCorrecao(diff: Long): Float {
    // The comparison is strict, so exactly 150 ms already gets corrected.
    if (abs(diff) < TOLERANCIA) return 1f
    // Being 600 ms behind gives 1.05. At 960 ms or more the speed clamps to 1.08, and at -960 ms
    // or less it clamps to 0.92.
    return 1f + (diff / 12_000f).coerceIn(-AJUSTE_MAXIMO, AJUSTE_MAXIMO)
}

/**
 * Coração do player. Mantém o ExoPlayer, faz o relógio da interface e a
 * sincronização de grupo.
 *
 * Sincronização: a cada 1 s o player compara sua posição com a da sala:
 *  - defasagem ≤ 1.5 s → ajusta o ritmo de leve;
 *  - defasagem > 1.5 s → salta direto (e volta ao ritmo normal).
 * Quem está carregando avisa o grupo.
 */
class PlayerViewModel(app: Application) : AndroidViewModel(app) {

    /**
     * Nothing plays until a load explicitly asks for it.
     */
    val player: ExoPlayer = ExoPlayer.Builder(app).build().apply {
        playWhenReady = false
    }
    // Vista que mostra o vídeo agora; referência fraca para não segurar a tela.
    private var superficie = WeakReference<PlayerView?>(null)

    fun vincularSuperficie(view: PlayerView) {
        // Same view: switching to itself would detach and reattach for nothing.
        if (superficie.get() === view) return
        // Passa o player da vista antiga para a nova.
        PlayerView.switchTargetView(player, superficie.get(), view)
        superficie = WeakReference(view)
    }

    fun desvincularSuperficie(view: PlayerView) {
        if (superficie.get() !== view) return   // troca já aconteceu; isto é ruído atrasado
        view.player = null
        superficie.clear()
    }

    // Tudo isto é só PARA EXIBIR no painel — o que o motor usa roda no player.
    var posicao by mutableStateOf(0L); private set
    var duracao by mutableStateOf(0L); private set
    val minhaDuracao: Long get() = duracaoSegura()

    /** Escolha feita na lista, por obra: a mesma escolha vale nas próximas
     *  trocas da sala. */
    private val escolhasNaSala = mutableMapOf<String, Cartao>()

    /** Aviso que já foi dito, por obra ("obra:tem"): manda UMA vez por mudança. */
    private var disponibilidadeAvisada: String? = null

    private fun avisarDisponibilidade(daSala: Conteudo, tem: Boolean) {
        val obra = daSala.obra ?: daSala.streamId
        // The key pairs the title with availability. "x:false" then "x:true" sends both, but a
        // repeated "x:true" sends nothing.
        val recado = "$obra:$tem"
        if (recado == disponibilidadeAvisada) return     // já disse isto
        disponibilidadeAvisada = recado
        sync?.avisarDisponibilidade(tem)
    }

    /** Episódios das séries da sala, buscados só quando precisar. */
    private val episodiosDaSala = mutableMapOf<String, List<Episodio>>()
    private val buscandoEpisodios = mutableSetOf<String>()

    private fun buscarEpisodiosDaSala(serieId: String) {
        val conta = conta ?: return
        // add returns false when the id is already in flight, so only one fetch runs per series.
        if (!buscandoEpisodios.add(serieId)) return         // já buscando
        viewModelScope.launch {
            // A failed fetch stores an empty list instead of throwing. The id leaves the in-flight
            // set either way.
            episodiosDaSala[serieId] = runCatching {
                Fontes.de(conta).infoSerie(serieId).second
            }.getOrDefault(emptyList())
            buscandoEpisodios.remove(serieId)
            // Com a lista em mãos, reaplica o estado atual da sala.
            sync?.estado?.value?.let(::aplicarEstadoDaSala)
        }
    }

    /**
     * Quem está na SALA escolhe o episódio daqui mesmo: a escolha fica
     * guardada pela obra e o estado da sala é aplicado de novo.
     */
    fun escolherNaLista(cartao: Cartao) {
        val daSala = naoTemNaLista ?: return
        val obra = obraParaEscolher(daSala) ?: return
        escolhasNaSala[obra] = cartao
        // Clearing the last notice makes the next availability notice go out even if it matches
        // the previous one.
        disponibilidadeAvisada = null                       // o recado vale de novo
        sync?.estado?.value?.let { aplicarEstadoDaSala(it) } // recalcula na hora
    }
    var bufferizado by mutableStateOf(0L); private set
    var tocando by mutableStateOf(false); private set
    var carregando by mutableStateOf(true); private set
    var defasagem by mutableStateOf(0L); private set   // ms vs. o grupo
    var faixas by mutableStateOf<Tracks?>(null); private set
    var conteudo by mutableStateOf<Conteudo?>(null); private set
    var noFim by mutableStateOf(false)
    /** Faltam poucos segundos para o fim e há um próximo episódio (a tela do player calcula). */
    var pertoDoFim by mutableStateOf(false)
    var erro by mutableStateOf<String?>(null)
        private set

    /** A SALA está neste episódio, e NÓS aqui não temos ele no nosso painel. */
    var naoTemNaLista by mutableStateOf<Conteudo?>(null)
        private set
    var tentandoDeNovo by mutableStateOf(false)
        private set

    // Sono: em horário fixo do relógio (não uma contagem que zera se o
    // celular hibernar) OU ao fim do episódio atual.
    var sonoAteMs by mutableStateOf(0L)     // 0 = sem timer
        private set
    var sonoNoFimDoEpisodio by mutableStateOf(false)
        private set

    // TV ao vivo atrasada demais volta sozinha à borda ao vivo.
    /** Quanto a TV está atrasada em relação ao AO VIVO, em milissegundos. */
    var atrasoAoVivoMs by mutableStateOf(0L)
        private set

    /** Momento do último retorno ao ao vivo. */
    var voltouAoAoVivoEm by mutableStateOf(0L)
        private set
    private val clienteDaSala = MutableStateFlow<SyncClient?>(null)

    /** A tela do player está aberta? */
    private var naTela = false
    private var iniciado = false
    private var conta: Conta? = null
    private var sync: SyncClient? = null

    /** Avisos de progresso e de conclusão, para o histórico. */
    private var aoProgredir: ((Conteudo, Long, Long) -> Unit)? = null
    private var aoConcluir: ((Conteudo, Long) -> Unit)? = null
    private var ultimaGravacao = 0L

    /** "tipo:id" do que já está carregado no player. */
    private var carregadoAgora: String? = null
    private var tentativas = 0
    /** Mudança feita pelo próprio ViewModel: enquanto true, o ouvinte do
     *  player não a repassa à sala como ordem. */
    private var aplicandoRemoto = false
    /** Já avisei o grupo de que estou carregando? (evita repetir) */
    private var avisouBuffer = false

    // Escuta: quando alguém entra falando, o som abaixa depressa e volta à
    // altura de onde estava, num pouco mais de tempo.
    private var volumeBase = 1f
    private var abaixado = false

    val podeEntrarEmPiP get() = naTela && conteudo != null
    /**
     * 16x9 is the ratio used until the video reports its own size.
     */
    var larguraVideo by mutableStateOf(16); private set
    var alturaVideo by mutableStateOf(9); private set

    /** O player está encolhido no cantinho (navegando o app por baixo). */
    var minimizado by mutableStateOf(false)
        private set

    val aoVivo get() = conteudo?.tipo == "live"
    /** Está numa sala de programa — comando dividido com o grupo. */
    private val naSala get() = sync?.estado?.value?.codigo != null
    /** Dono da sala: eu comando. */
    private val souDono get() = sync?.estado?.value?.dono == true
    val podeControlar get() = !naSala || souDono   // solo = posso
    /** Dono na sala: pausar/buscar viram ordem pro grupo todo. */
    private val sincronizavel get() = naSala && !aoVivo

    fun razaoParaPiP(): Rational {
        // Clamped to the range Android accepts for picture-in-picture (about 1:2.39 to 2.39:1).
        // For example, 1920x1080 gives 1.777, which becomes Rational(1777, 1000).
        val r = (larguraVideo.toFloat() / alturaVideo)
            .coerceIn(0.45f, 2.35f)
        return Rational((r * 1000).toInt(), 1000)
    }

    /**
     * duration is C.TIME_UNSET (negative) until known, so it reads as 0 here.
     */
    private fun duracaoSegura(): Long = player.duration.takeIf { it > 0 } ?: 0

    private fun enderecoDe(conta: Conta?, c: Conteudo): String? = EnderecoDeVideo.resolver(conta, c)

    fun ligar(
        sync: SyncClient,
        conta: Conta?,
        aoProgredir: (Conteudo, Long, Long) -> Unit,
        aoConcluir: (Conteudo, Long) -> Unit,
        voz: VozDaSala? = null,
    ) {
        this.sync = sync
        clienteDaSala.value = sync
        // True only when the account arrives for the first time (null to non-null).
        val conta0 = this.conta == null && conta != null
        this.conta = conta
        this.aoProgredir = aoProgredir
        this.aoConcluir = aoConcluir

        // A conta chegou agora e nada toca: aplica o estado da sala, se houver sala.
        if (conta0 && conteudo == null) {
            sync.estado.value.takeIf { it.codigo != null }?.let(::aplicarEstadoDaSala)
        }

        // The listener and loops start only once. Later calls only swap the client, account and
        // callbacks, and their voz is ignored.
        if (iniciado) return
        iniciado = true

        player.addListener(ouvinte)

        // Abaixa o som enquanto alguém da sala fala.
        if (voz != null) {
            viewModelScope.launch { abaixarQuandoAlguemFala(voz) }
        }

        // Relógio da barra de progresso (não precisa ser no timing da sync).
        viewModelScope.launch { relogioDaInterface() }
        // Segue o estado da sala.
        viewModelScope.launch { seguirEstadoDaSala() }

        // Buffer: a cada mudança, com 350 ms de tolerância (carregamento
        // curto não conta como problema).
        viewModelScope.launch { avisarBuffer() }

        // Correção silenciosa de sincronia, a cada 1 s.
        viewModelScope.launch { manterSincronia() }
    }

    fun minimizar() {
        minimizado = true
        salvarProgressoAtual()
    }

    /** Guarda "até onde assistiu" agora mesmo. */
    private fun salvarProgressoAtual() {
        val atual = conteudo ?: return
        val posicao = player.currentPosition
        // TV ao vivo não tem progresso a retomar.
        if (atual.tipo != "live") aoProgredir?.invoke(atual, posicao, duracaoSegura())
    }

    /** Volta do cantinho para a tela cheia. */
    fun restaurar() { minimizado = false }

    /** Fecha de vez: para a reprodução e some com o player. */
    fun encerrar() {
        minimizado = false
        cancelarSono()
        salvarProgressoAtual()
        player.playWhenReady = false
        player.stop()
        player.clearMediaItems()
        conteudo = null
        carregadoAgora = null
    }

    fun aoEntrarNaTela() {
        naTela = true
        minimizado = false
        if (naSala && conteudo == null) sync?.estado?.value?.let(::aplicarEstadoDaSala)
    }

    fun aoSairDaTela() {
        naTela = false
        // Fora da tela e sem estar minimizado: pausa.
        if (!minimizado) {
            // The owner sends the pause to the group first. The flag then keeps the listener from
            // sending it again.
            if (sincronizavel && souDono) sync?.controlar(false, player.currentPosition, duracao)
            aplicandoRemoto = true
            player.playWhenReady = false
            aplicandoRemoto = false
        }
        salvarProgressoAtual()
    }

    private suspend fun abaixarQuandoAlguemFala(voz: VozDaSala) {
        voz.alguemFalando.collect { falando ->
            if (falando && !abaixado) {
                // The level is taken before lowering, so the return goes back to it. For example,
                // 0.8 drops to 0.2.
                volumeBase = player.volume
                abaixado = true
                rampaDeVolume(volumeBase * 0.25f, 180)   // abaixa depressa
            }
            if (!falando && abaixado) {
                abaixado = false
                rampaDeVolume(volumeBase, 450)           // volta devagar
            }
        }
    }

    /** Move o volume de onde está até `alvo` em passos suaves de 30 ms. */
    private suspend fun rampaDeVolume(alvo: Float, duracaoMs: Long) {
        val inicio = player.volume
        // For example, 180 ms gives 6 steps and 450 ms gives 15. The floor of 1 avoids dividing by
        // zero for spans under 30 ms.
        val passos = (duracaoMs / 30).coerceAtLeast(1)
        repeat(passos.toInt()) { i ->
            player.volume = (inicio + (alvo - inicio) * ((i + 1).toFloat() / passos)).coerceIn(0f, 1f)
            delay(30)
        }
        // Ends exactly on the target, whatever rounding the steps left.
        player.volume = alvo.coerceIn(0f, 1f)
    }

    private suspend fun relogioDaInterface() {
        while (true) {
            posicao = player.currentPosition.coerceAtLeast(0)
            duracao = duracaoSegura()
            bufferizado = player.bufferedPosition.coerceAtLeast(0)
            conferirSono()
            conferirAtrasoAoVivo()
            delay(250)
        }
    }

    /**
     * Recarrega a origem do zero e volta para `posMs`; só toca se a tela do
     * player estiver aberta ou minimizada.
     */
    private fun recomecarDoZero(posMs: Long) {
        val atual = conteudo ?: return
        val url = enderecoDe(conta, atual) ?: return
        // The reload is marked as our own, so the listener doesn't send it to the room as an
        // order.
        aplicandoRemoto = true
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        // Live sources always start at the edge, so a saved position is ignored.
        if (posMs > 0 && atual.tipo != "live") player.seekTo(posMs)
        // A reload after an error plays only while the player is visible, full screen or
        // minimized.
        player.playWhenReady = naTela || minimizado
        aplicandoRemoto = false
    }

    fun tentarDeNovo() {
        tentativas = 0
        erro = null
        tentandoDeNovo = true
        // Restarts from the shown position, which can be up to 250 ms old.
        recomecarDoZero(posicao)
    }

    private fun recado(e: PlaybackException): String = when (e.errorCode) {
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED,
        PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT,
        -> "Sem conexão com o painel."
        PlaybackException.ERROR_CODE_IO_BAD_HTTP_STATUS,
        -> "O painel recusou este título agora."
        PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND,
        -> "O painel não tem mais este arquivo."
        else -> "O vídeo parou e não consegui retomar."
    }

    // ---- Sono ----
    fun programarSono(minutos: Int) {
        sonoNoFimDoEpisodio = false
        // Wall-clock deadline. For example, 30 minutes means now + 1_800_000, so time spent asleep
        // still counts.
        sonoAteMs = System.currentTimeMillis() + minutos * 60_000L
    }
    /** Para sozinho quando o episódio ATUAL terminar. */
    fun sonoAoFimDoEpisodio() { sonoAteMs = 0; sonoNoFimDoEpisodio = true }
    fun cancelarSono() { sonoAteMs = 0; sonoNoFimDoEpisodio = false }
    val minutosDeSono get() =
        if (sonoAteMs <= 0) 0 else ((sonoAteMs - System.currentTimeMillis() + 59_000) / 60_000)
            .coerceAtLeast(0).toInt()

    private fun conferirSono() {
        if (sonoAteMs > 0 && System.currentTimeMillis() >= sonoAteMs) {
            sonoAteMs = 0
            // The owner in a room also pauses the group. Our own pause is not echoed by the
            // listener.
            if (player.playWhenReady) {
                aplicandoRemoto = true
                player.playWhenReady = false
                aplicandoRemoto = false
                if (naSala && souDono) sync?.controlar(false, player.currentPosition, duracao)
            }
        }
    }

    private fun conferirAtrasoAoVivo() {
        if (!aoVivo) { if (atrasoAoVivoMs != 0L) atrasoAoVivoMs = 0; return }
        val offset = player.currentLiveOffset
        // There is no live offset outside a live window. The delay then counts as zero.
        if (offset == C.TIME_UNSET) { atrasoAoVivoMs = 0; return }
        val alvo = alvoDeAtrasoMs()
        // For example, an offset of 45_000 with a target of 10_000 gives a delay of 35_000, which
        // is over 30_000, so we jump to the edge.
        atrasoAoVivoMs = (offset - alvo).coerceAtLeast(0)
        // Mais de 30 s atrás do alvo (e sem voltar nos últimos 10 s): voltar à borda.
        if (player.isPlaying && atrasoAoVivoMs > 30_000 &&
            System.currentTimeMillis() - voltouAoAoVivoEm >= 10_000
        )
            voltarAoAoVivo()
    }

    /** Atraso alvo do ao vivo definido pela própria transmissão (0 se não houver). */
    private fun alvoDeAtrasoMs(): Long {
        val timeline = player.currentTimeline
        if (timeline.isEmpty) return 0
        // The window index can fall outside the timeline during a swap. A failure then counts as
        // no target offset. janelaReusada avoids a new Window on every 250 ms tick, and it is only
        // read after construction.
        val janela = runCatching { timeline.getWindow(player.currentMediaItemIndex, janelaReusada) }
            .getOrNull() ?: return 0
        if (!janela.isLive) return 0
        return janela.liveConfiguration?.targetOffsetMs
            ?.takeIf { it != C.TIME_UNSET }?.coerceAtLeast(0L) ?: 0L
    }

    fun voltarAoAoVivo() {
        if (!aoVivo || player.currentTimeline.isEmpty) return
        aplicandoRemoto = true
        // For a live stream, the default position is the live edge.
        player.seekToDefaultPosition()
        player.playWhenReady = true
        aplicandoRemoto = false
        voltouAoAoVivoEm = System.currentTimeMillis()
        atrasoAoVivoMs = 0
    }

    /**
     * Passa os idiomas preferidos ao player; legenda "@off" desliga as
     * legendas e null não mexe nelas.
     */
    fun aplicarIdiomas(audio: String?, legenda: String?) {
        val paramsBase = player.trackSelectionParameters.buildUpon()
        // A blank audio language leaves the current preference unchanged.
        val paramsAudio = if (audio.isNullOrBlank()) paramsBase
        else paramsBase.setPreferredAudioLanguage(audio)
        val params = when (legenda) {
            null -> paramsAudio
            "@off" -> paramsAudio.setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            else -> paramsAudio.setPreferredTextLanguage(legenda)
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, false)
        }
        player.trackSelectionParameters = params.build()
    }

    /** Toca um conteúdo fora de sala, a partir de `posMs`. */
    fun tocarSozinho(c: Conteudo, posMs: Long) {
        val url = enderecoDe(conta, c)
        if (url == null) {
            erro = "Este título só toca com internet."
            return
        }

        // Guarda o progresso do que tocava antes.
        salvarProgressoAtual()
        // Resets the shown values so the old title's figures don't show before the clock runs.
        posicao = posMs.coerceAtLeast(0); duracao = 0; bufferizado = 0
        conteudo = c
        noFim = false
        carregando = true
        erro = null
        tentativas = 0
        tentandoDeNovo = false
        aplicandoRemoto = true
        player.setMediaItem(MediaItem.fromUri(url))
        player.prepare()
        if (posMs > 0 && c.tipo != "live") player.seekTo(posMs)
        player.playWhenReady = true
        aplicandoRemoto = false
        // Records the loaded title so a later room state with the same id doesn't reload it.
        carregadoAgora = "${c.tipo}:${c.streamId}"
    }

    /** Segue o estado da sala do cliente atual e aplica cada mudança. */
    @OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
    private suspend fun seguirEstadoDaSala() {
        // flatMapLatest drops the old client's state as soon as a new client is set.
        clienteDaSala
            .filterNotNull()
            .flatMapLatest { it.estado }
            .collect { estado -> aplicarEstadoDaSala(estado) }
    }

    private fun aplicarEstadoDaSala(estado: EstadoSala) {
        if (estado.codigo == null) return
        val daSala = estado.conteudo ?: return
        // A MINHA versão do que a sala está tocando.
        val minha = versaoDaSala(
            daSala, conta?.host?.let { impressaoDoPainel(it) }, escolhasNaSala, episodiosDaSala,
        )

        val conteudo = when (minha) {
            is VersaoDaSala.Mesma -> minha.conteudo
            is VersaoDaSala.Local -> minha.conteudo
            // Faltam os episódios da série: busca e volta aqui depois.
            is VersaoDaSala.PrecisaEpisodios -> { buscarEpisodiosDaSala(minha.serieId); return }
            // We show the room's title but keep it paused, since we have no version of it to play.
            VersaoDaSala.NaoTem -> {
                // Não tenho na minha lista: mostro o da sala, pausado.
                this.conteudo = daSala
                carregando = false
                naoTemNaLista = daSala
                avisarDisponibilidade(daSala, false)
                aplicandoRemoto = true; player.playWhenReady = false; aplicandoRemoto = false
                return
            }
        }
        naoTemNaLista = null
        avisarDisponibilidade(daSala, true)          // agora tem

        // With no address, we stop after already telling the room we have the title.
        val url = enderecoDe(this.conta, conteudo) ?: return
        this.conteudo = conteudo
        val id = "${conteudo.tipo}:${conteudo.streamId}"
        // The source reloads only when the title changes. Position and play state are still
        // applied on every room update.
        if (id != carregadoAgora) {
            carregadoAgora = id
            noFim = false
            carregando = true
            aplicandoRemoto = true
            player.setMediaItem(MediaItem.fromUri(url))
            player.prepare()
            aplicandoRemoto = false
        }
        if (conteudo.tipo == "live") {
            if (naTela || minimizado) {
                aplicandoRemoto = true; player.playWhenReady = true; aplicandoRemoto = false
            }
            return
        }
        sync?.let { s ->
            val alvo = s.posicaoAlvo()
            aplicandoRemoto = true
            // Differences of 150 ms or less are left to the gradual speed correction instead of a
            // seek.
            if (abs(alvo - player.currentPosition) > 150) player.seekTo(alvo.coerceAtLeast(0))
            // Off screen and not minimized, the play state is left as it is.
            if (naTela || minimizado) player.playWhenReady = estado.tocando
            aplicandoRemoto = false
        }
    }

    private suspend fun avisarBuffer() {
        var ultimo = carregando
        while (true) {
            // Live TV never reports buffering to the room, and any notice already sent is
            // withdrawn here.
            if (aoVivo) {
                if (avisouBuffer) { sync?.avisarBuffer(false); avisouBuffer = false }
                ultimo = carregando
                delay(200); continue
            }
            if (carregando != ultimo) {
                ultimo = carregando
                if (carregando) {
                    // A load shorter than 350 ms is never reported. If buffering ends during the
                    // wait, the next pass sees the change, but avisouBuffer is still false, so
                    // nothing is sent.
                    delay(350)
                    if (carregando) { sync?.avisarBuffer(true); avisouBuffer = true }
                } else if (avisouBuffer) {
                    sync?.avisarBuffer(false); avisouBuffer = false
                }
            }
            delay(100)
        }
    }

    private suspend fun manterSincronia() {
        delay(1000)
        while (true) {
            gravarProgresso()        // histórico: a cada 10 s tocando
            val s = sync
            // Outside sync, while loading or while paused, speed goes back to 1 so no correction
            // lingers.
            if (s == null || !sincronizavel || carregando || !player.isPlaying) {
                defasagem = 0
                if (player.playbackParameters.speed != 1f) {
                    player.playbackParameters = PlaybackParameters(1f)
                }
            } else {
                // A positive value means we are behind the room.
                val diff = s.posicaoAlvo() - player.currentPosition
                defasagem = diff
                when {
                    abs(diff) > 1500 -> {                 // salto direto
                        aplicandoRemoto = true
                        // The extra 250 ms covers the time the seek itself takes to rebuffer. For
                        // example, with the room at 60_000 and us at 57_000 (diff 3000), we land
                        // on 60_250 at normal speed.
                        player.seekTo((s.posicaoAlvo() + 250).coerceAtLeast(0))
                        player.playbackParameters = PlaybackParameters(1f)
                        aplicandoRemoto = false
                    }
                    else -> player.playbackParameters = PlaybackParameters(velocidadeDeCorrecao(diff))
                }
                // O dono manda o batimento e a duração para a sala.
                if (souDono) {
                    s.batimento(player.currentPosition, duracaoSegura())
                    s.avisarDuracao(duracaoSegura())
                }
            }
            delay(1000)
        }
    }

    /** Salva a posição a cada ~10 s (só filme/série, e só tocando). */
    private fun gravarProgresso() {
        val c = conteudo ?: return
        if (c.tipo == "live" || !player.isPlaying) return
        val agora = System.currentTimeMillis()
        // Saves only when more than 10 s have passed. The first playing tick saves right away,
        // since ultimaGravacao starts at 0.
        if (agora - ultimaGravacao <= 10_000) return
        ultimaGravacao = agora
        aoProgredir?.invoke(c, player.currentPosition, duracaoSegura())
    }

    fun alternarPlay(): Boolean {
        // Live TV can be paused by anyone, but sincronizavel is false for live, so nothing goes to
        // the room.
        if (!podeControlar && !aoVivo) return false
        val vai = !player.playWhenReady
        aplicandoRemoto = true
        player.playWhenReady = vai
        aplicandoRemoto = false
        if (sincronizavel) sync?.controlar(vai, player.currentPosition, duracao)
        return true
    }

    fun pular(ms: Long): Boolean {
        if (!podeControlar || aoVivo) return false
        // Keeps the target between 0 and the known duration.
        val destino = (player.currentPosition + ms).coerceAtLeast(0)
            .let { if (duracao > 0) it.coerceAtMost(duracao) else it }
        aplicandoRemoto = true
        player.seekTo(destino)
        aplicandoRemoto = false
        if (sincronizavel) sync?.controlar(player.playWhenReady, destino, duracao)
        return true
    }

    fun buscar(alvo: Long): Boolean {
        if (!podeControlar || aoVivo) return false
        aplicandoRemoto = true
        player.seekTo(alvo)
        aplicandoRemoto = false
        if (sincronizavel) sync?.controlar(player.playWhenReady, alvo, duracao)
        return true
    }

    override fun onCleared() {
        if (avisouBuffer) sync?.avisarBuffer(false)   // não deixa a sala presa
        player.removeListener(ouvinte)
        // Unlinks the view before release so it doesn't keep a released player.
        superficie.get()?.let(::desvincularSuperficie)
        player.release()
    }

    /**
     * Ouvinte único do player: repassa à sala o que o usuário fez (se eu for
     * o dono), atualiza o estado exibido e tenta de novo após erros.
     */
    private val ouvinte = object : Player.Listener {
        override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
            // Reflects the request to play, not whether frames are advancing.
            tocando = playWhenReady
            // Only user requests are sent. Changes made by the ViewModel are skipped through
            // aplicandoRemoto.
            if (!aplicandoRemoto && sincronizavel && souDono &&
                reason == Player.PLAY_WHEN_READY_CHANGE_REASON_USER_REQUEST
            ) sync?.controlar(playWhenReady, player.currentPosition, duracaoSegura())
        }

        override fun onPositionDiscontinuity(
            oldPosition: Player.PositionInfo,
            newPosition: Player.PositionInfo,
            reason: Int,
        ) {
            if (!aplicandoRemoto && sincronizavel && souDono &&
                reason == Player.DISCONTINUITY_REASON_SEEK
            ) sync?.controlar(player.playWhenReady, newPosition.positionMs, duracaoSegura())
        }

        override fun onPlaybackStateChanged(estado: Int) {
            // True only while buffering. Idle, ready and ended all count as not loading.
            carregando = estado == Player.STATE_BUFFERING
            if (estado == Player.STATE_READY) {
                tentativas = 0
                tentandoDeNovo = false
                erro = null
            }
            if (estado == Player.STATE_ENDED) {
                conteudo?.let { aoConcluir?.invoke(it, duracaoSegura()) }
                noFim = true
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // Three retries before giving up, waiting 1.8 s, 3.6 s and 5.4 s.
            if (tentativas >= 3) {
                tentandoDeNovo = false
                erro = recado(error)
                return
            }
            // Espera mais a cada tentativa antes de recarregar.
            tentativas++
            tentandoDeNovo = true
            // The position is taken at the moment of the error, before the reload moves it.
            val pos = player.currentPosition.coerceAtLeast(0)
            viewModelScope.launch {
                delay(1800L * tentativas)
                // encerrar clears conteudo, so a pending retry does not reopen a closed player.
                if (conteudo == null) return@launch   // saiu da tela: desistir
                recomecarDoZero(pos)
            }
        }

        override fun onTracksChanged(t: Tracks) { faixas = t }

        override fun onVideoSizeChanged(tamanho: VideoSize) {
            // Zero sizes are ignored. They would break razaoParaPiP's division and lose the last
            // known ratio.
            if (tamanho.width > 0 && tamanho.height > 0) {
                larguraVideo = tamanho.width
                alturaVideo = tamanho.height
            }
        }
    }

    private val janelaReusada = Timeline.Window()
}
