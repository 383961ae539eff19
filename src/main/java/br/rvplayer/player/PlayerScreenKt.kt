/*
 * Builds the whole player screen as one composable. Playback comes from a PlayerViewModel that is
 * bound to the sync client and session, and room state is collected from the sync client's flows.
 * Many remembered flags, for panels, control visibility, the TV seek buffer, fullscreen and the
 * rating prompt, are shared by the effects, back handlers, key handler and overlays, so one flag
 * often drives several of them. controlesVisiveis, for example, feeds the hide timers, the TV
 * focus routing and most overlays. The stage is drawn inside PalcoEConversa: it shrinks to 16:9
 * with content below it in portrait, can be dragged to minimize, and has overlays stacked in the
 * order they are declared.
 */
package br.rvplayer.player

import android.app.Activity
import android.content.res.Configuration
import android.view.ViewGroup
import android.view.WindowManager
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.gestures.draggable
import androidx.compose.foundation.gestures.rememberDraggableState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshotFlow
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.lifecycle.viewmodel.compose.viewModel
import androidx.media3.common.util.UnstableApi
import androidx.media3.ui.AspectRatioFrameLayout
import androidx.media3.ui.PlayerView
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

private const val PULO_MS = 10_000L
/**
 * How long the rating prompt stays up before the rating effect hides it on its own, unless it is
 * answered or dismissed first.
 */
private const val PERGUNTA_VISIVEL_MS = 20_000L
/**
 * A little longer than the 220 ms fade-out of the controls overlay, so TV focus moves to the
 * player surface only after the fading controls are gone.
 */
private const val SAIDA_DOS_CONTROLES_MS = 280L
/**
 * Idle time on TV before the controls hide. Each change of interacaoTv restarts this wait.
 */
private const val ESPERA_CONTROLES_TV_MS = 4_000L
/**
 * Window before the end in which vm.pertoDoFim is true when a next episode exists. For a 2_700_000
 * ms episode at 2_670_000 ms, 30_000 ms remain, which falls inside 1..40_000, so the flag is set.
 */
private const val SOBRA_FIM_MS = 40_000L

/**
 * Tela do player: o vídeo, o estado da sala, os controles, os painéis laterais e o foco na TV.
 */
@OptIn(UnstableApi::class)
@Composable
fun PlayerScreen(
    conta: Conta?,
    sync: SyncClient,
    sessao: SessaoViewModel,
    episodios: List<Episodio>,
    proximoEpisodio: Episodio?,
    canais: List<Cartao>,
    categoriasAoVivo: List<Categoria>,
    cacheEpg: CacheDeEpg,
    aoTrocarCanal: (Cartao) -> Unit,
    aoTrocarEpisodio: (Episodio) -> Unit,
    aoAbrirCartao: (Cartao) -> Unit = {},
    aoSalvarEmLista: ((Cartao) -> Unit)? = null,
    minimizacao: TransicaoDoPlayer? = null,
    aoSair: () -> Unit,
) {
    val ctx = LocalContext.current
    // Null when the context is not an Activity. The keep-screen-on effect then does nothing,
    // through its safe calls on the window.
    val atividade = ctx as? Activity
    val estado = sync.estado.collectAsState()
    // Read from the current configuration, so a rotation recomposes the screen with the new value.
    val deitado = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE
    // Scoped to the nearest ViewModelStoreOwner, so playback state outlives recomposition and
    // configuration changes.
    val vm: PlayerViewModel = viewModel()

    // Rebinds the view model whenever the sync client or account changes. It passes the session's
    // progress and completion callbacks and its voice object.
    LaunchedEffect(sync, conta) {
        vm.ligar(sync, conta, sessao::anotarProgresso, sessao::marcarConcluido, sessao.voz)
    }
    // Tells the view model when the screen enters composition, and tells it again when the screen
    // leaves.
    DisposableEffect(Unit) { vm.aoEntrarNaTela(); onDispose { vm.aoSairDaTela() } }
    // O sinal desta tela para o limite de telas da lista: vale enquanto houver o que tocar.
    LaunchedEffect(vm.conteudo != null) { if (vm.conteudo != null) sessao.manterTela { vm.conteudo != null } }

    val player = vm.player
    val conteudo = vm.conteudo
    // Being in a room is decided only by a non-null room code in the collected sync state.
    val naSala = estado.value.codigo != null
    val podeControlar = vm.podeControlar
    val aoVivo = vm.aoVivo
    // Series content is recognized only by the literal type string.
    val ehSerie = conteudo?.tipo == "series"
    val ehTv = LocalEhTv.current

    // Foco pros controles do player.
    val focoPlayer = remember { FocusRequester() }
    val focoControles = remember { FocusRequester() }
    val focoPlayPausa = remember { FocusRequester() }
    // A key of both hide timers, so any change to this counter restarts them.
    val interacaoTv = remember { mutableStateOf(0) }
    val controlesVisiveis = remember { mutableStateOf(true) }
    // Runs after every successful recomposition, copying the current visibility into the shared
    // ControlesDoPlayer object for code outside this composable.
    SideEffect { ControlesDoPlayer.visiveis = controlesVisiveis.value }
    val mostrarFaixas = remember { mutableStateOf(false) }
    val mostrarEpisodios = remember { mutableStateOf(false) }
    val mostrarCanais = remember { mutableStateOf(false) }
    val mostrarFila = remember { mutableStateOf(false) }
    val mostrarSono = remember { mutableStateOf(false) }
    val confirmarSaida = remember { mutableStateOf(false) }
    // Saved across rotation. In portrait the chat starts open; the landscape panel below starts
    // closed.
    val conversaNoRetrato = rememberSaveable { mutableStateOf(true) }
    val conversaNoPainel = rememberSaveable { mutableStateOf(false) }
    val responderNaTv = remember { mutableStateOf(false) }
    val pulouPara = remember { mutableStateOf<Int?>(null) }
    val avisoBloqueio = remember { mutableStateOf(false) }
    val telaCheia = remember { mutableStateOf(false) }
    val saltoPreparadoTv = remember { mutableStateOf(false) }
    // Pending TV seek target in ms, null when no arrow seek is being built. It is committed by
    // confirmarBuscaTv after 700 ms without a new tap, or as soon as the controls show.
    val buscaTv = remember { mutableStateOf<Long?>(null) }
    val toquesDaBuscaTv = remember { mutableIntStateOf(0) }
    val ultimoToqueDaBuscaTv = remember { mutableLongStateOf(0L) }
    val mostrarASeguir = remember { mutableStateOf(false) }
    val focarAcoesDoTopo = remember { mutableStateOf(false) }
    val focoAcoesDoTopo = remember { FocusRequester() }

    // Reapplies the session's preferred audio and subtitle languages each time the stream id
    // changes.
    LaunchedEffect(conteudo?.streamId) {
        vm.aplicarIdiomas(sessao.idiomaAudio, sessao.idiomaLegenda)
    }

    // The known end of the series' opening, read from Prefs. It is 0 when there is no series id,
    // and it is recomputed only when the series changes.
    val aberturaConhecida = remember(conteudo?.serieId) {
        conteudo?.serieId?.let { Prefs.aberturaDaSerie(ctx, it) } ?: 0L
    }
    // O botão de pular a abertura aparece entre 2 s e 4 s antes do fim conhecido da abertura.
    val podePularAbertura = remember(ehSerie, podeControlar, aberturaConhecida) {
        // Because vm.posicao is read inside derivedStateOf, readers recompose only when the
        // boolean flips. With an opening ending at 90_000 ms, limite is 86_000, so the button
        // shows from 2_000 to 86_000 ms. With 5_000 ms, 1_000 is raised to 2_000 and the window
        // shrinks to the single position 2_000.
        derivedStateOf {
            if (ehSerie && podeControlar && aberturaConhecida > 0L) {
                val limite = (aberturaConhecida - 4000).coerceAtLeast(2000L)
                vm.posicao in 2000L..limite
            } else {
                false
            }
        }
    }

    val emPiP = LocalEmPiP.current
    val imersivo = telaCheia.value || deitado
    // Landscape counts as immersive even without the fullscreen flag. The fullscreen back handler
    // and the controls' fullscreen state apply only on phones outside PiP.
    val emTelaCheia = imersivo && !ehTv && !emPiP
    val retratoPedido = remember { mutableStateOf(false) }
    // Turning fullscreen on drops any pending portrait request.
    LaunchedEffect(telaCheia.value) {
        if (telaCheia.value) retratoPedido.value = false
    }
    // Keyed by the request and the activity, so the effect is disposed and run again whenever
    // either changes.
    DisposableEffect(retratoPedido.value, atividade) { orientacaoDoRetrato(atividade, retratoPedido, this) }

    // Mantém a tela acesa enquanto o vídeo toca.
    DisposableEffect(vm.tocando, atividade) {
        val janela = atividade?.window
        if (vm.tocando) {
            janela?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            janela?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
        // Disposal also runs before each re-key, so the flag is cleared whenever the screen leaves
        // composition.
        onDispose { janela?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }
    // Runs again on any change to fullscreen, immersion, PiP, the portrait request or the
    // activity.
    DisposableEffect(telaCheia.value, imersivo, emPiP, retratoPedido.value, atividade) {
        modoImersivo(atividade, emPiP, imersivo, telaCheia, retratoPedido, this)
    }

    LaunchedEffect(vm, proximoEpisodio) {
        snapshotFlow {
            // Only a known duration counts, and the remaining time must be positive. At the exact
            // end the flag drops back to false.
            proximoEpisodio != null && vm.duracao > 0L && (vm.duracao - vm.posicao) in 1L..SOBRA_FIM_MS
        }.collect { vm.pertoDoFim = it }
    }

    // Only non-live content that is not a local file gets a rating key. Null turns the prompt off
    // entirely.
    val tituloAvaliavel = conteudo?.takeIf { !aoVivo && it.tipo != "arquivo" }?.let { chaveDaAvaliacao(it) }
    // Reset to false whenever the title key changes.
    val perguntando = remember(tituloAvaliavel) { mutableStateOf(false) }
    LaunchedEffect(vm, tituloAvaliavel, proximoEpisodio != null) {
        val titulo = tituloAvaliavel ?: return@LaunchedEffect
        val perfilId = sessao.perfil?.id
        // Nothing is asked if the title is already rated or the prompt was already noted for this
        // profile and title.
        if (sessao.avaliacoes[titulo] != null || PerguntasDeAvaliacao.jaPerguntou(ctx, perfilId, titulo)) {
            return@LaunchedEffect
        }
        // Suspends until momentoDePerguntar first returns true for the current type, position,
        // duration and next-episode flag.
        snapshotFlow {
            momentoDePerguntar(vm.conteudo?.tipo.orEmpty(), vm.posicao, vm.duracao, proximoEpisodio != null)
        }.first { it }
        // Checked again because a rating may have arrived while waiting.
        if (sessao.avaliacoes[titulo] != null) return@LaunchedEffect
        // Noted before the prompt becomes visible, so the note is kept even if the effect is
        // cancelled during the 20 s display.
        PerguntasDeAvaliacao.anotar(ctx, perfilId, titulo)
        perguntando.value = true
        delay(PERGUNTA_VISIVEL_MS)
        perguntando.value = false
    }
    // Hidden while the end screen or an error shows. perguntando is not cleared, so the prompt can
    // come back within its 20 s window.
    val mostrarPergunta = perguntando.value && !vm.noFim && vm.erro == null

    // Na TV, quando a pergunta some, o foco volta pro player.
    val perguntaJaApareceu = remember { mutableStateOf(false) }
    LaunchedEffect(mostrarPergunta) {
        if (mostrarPergunta) {
            perguntaJaApareceu.value = true
            return@LaunchedEffect
        }
        if (!ehTv || !perguntaJaApareceu.value) return@LaunchedEffect
        delay(SAIDA_DOS_CONTROLES_MS)
        // Focus moves only if the controls stayed hidden during the wait. Otherwise they keep it.
        if (!controlesVisiveis.value) focoPlayer.tentarFoco()
    }

    // Phone auto-hide: the controls hide 3.5 s after they appear while playing. Pausing cancels
    // the timer, and any change of a key restarts it.
    LaunchedEffect(controlesVisiveis.value, vm.tocando, interacaoTv.value) {
        if (!ehTv && controlesVisiveis.value && vm.tocando) {
            delay(3500L)
            controlesVisiveis.value = false
        }
    }

    val algumPainelAberto = mostrarFaixas.value || mostrarEpisodios.value || mostrarCanais.value ||
        mostrarFila.value || mostrarSono.value || confirmarSaida.value || responderNaTv.value || mostrarASeguir.value
    // The TV hide timer runs only while this is true. Its inputs are the conditions that can hold
    // hiding back.
    val podeOcultarTv = podeOcultarControlesTv(
        ehTv, controlesVisiveis.value, vm.tocando, vm.carregando, vm.noFim,
        algumPainelAberto, saltoPreparadoTv.value, avisoBloqueio.value, vm.erro != null,
    )
    // Restarted by each TV interaction. Turning false cancels a pending hide.
    LaunchedEffect(podeOcultarTv, interacaoTv.value) {
        if (!podeOcultarTv) return@LaunchedEffect
        delay(ESPERA_CONTROLES_TV_MS)
        controlesVisiveis.value = false
    }
    LaunchedEffect(vm.tocando) {
        // On TV, pausing forces the controls back into view.
        if (ehTv && !vm.tocando) controlesVisiveis.value = true
    }
    // TV focus routing. When the controls hide or the end screen appears, the code waits for the
    // fade, then focuses the player surface, which is focusable only in those two states.
    LaunchedEffect(controlesVisiveis.value, vm.noFim) {
        if (!ehTv) return@LaunchedEffect
        if (!controlesVisiveis.value || vm.noFim) {
            delay(SAIDA_DOS_CONTROLES_MS)
            focoPlayer.tentarFoco()
            return@LaunchedEffect
        }
        // Espera um quadro pros controles entrarem na árvore antes de pedir o foco.
        withFrameNanos { }
        val pedido = focarAcoesDoTopo.value
        focarAcoesDoTopo.value = false
        // A one-shot request for the top actions is consumed here, and live content always tries
        // them first. If that fails, play/pause is tried, then the controls container, based on
        // what tentarFoco reports.
        if ((pedido || aoVivo) && focoAcoesDoTopo.tentarFoco()) return@LaunchedEffect
        if (!focoPlayPausa.tentarFoco()) focoControles.tentarFoco()
    }

    BackHandler(ehTv) {
        // Gets the prompt flag, the seek buffer, every panel flag and control visibility as state
        // to act on.
        voltarNaTv(
            mostrarPergunta, aoSair, buscaTv, toquesDaBuscaTv, mostrarASeguir, perguntando, responderNaTv,
            mostrarFaixas, mostrarEpisodios, mostrarCanais, mostrarFila, mostrarSono, confirmarSaida,
            conversaNoPainel, controlesVisiveis,
        )
    }
    BackHandler(emTelaCheia) { sairDaTelaCheia(deitado, telaCheia, retratoPedido) }
    val conversaAberta = !ehTv && naSala && (if (deitado) conversaNoPainel.value else conversaNoRetrato.value)
    // Declared after the fullscreen handler, so when both are enabled Compose's back dispatcher
    // calls this one first. Which chat flag it closes depends on orientation.
    BackHandler(conversaAberta) {
        if (deitado) conversaNoPainel.value = false else conversaNoRetrato.value = false
    }

    // Clears the skip indicator 600 ms after it is set. Setting the same value again does not
    // restart the timer, because the state and key do not change.
    LaunchedEffect(pulouPara.value) {
        if (pulouPara.value != null) {
            delay(600L)
            pulouPara.value = null
        }
    }
    LaunchedEffect(avisoBloqueio.value) {
        if (avisoBloqueio.value) {
            delay(2200L)
            avisoBloqueio.value = false
        }
    }
    // Each arrow tap updates the timestamp and restarts this 700 ms debounce. Taps at 0, 300 and
    // 600 ms commit the seek at about 1_300 ms.
    LaunchedEffect(ultimoToqueDaBuscaTv.longValue) {
        if (buscaTv.value == null) return@LaunchedEffect
        delay(700L)
        confirmarBuscaTv(vm, buscaTv, toquesDaBuscaTv, conteudo, ctx, avisoBloqueio)
    }
    // Showing the controls commits any pending TV seek at once.
    LaunchedEffect(controlesVisiveis.value) {
        if (controlesVisiveis.value) {
            confirmarBuscaTv(vm, buscaTv, toquesDaBuscaTv, conteudo, ctx, avisoBloqueio)
        }
    }

    val conversa = sync.conversa.collectAsState()
    val reacao = sync.reacao.collectAsState()
    val vozDoOutro = sync.vozDoOutro.collectAsState()
    val reacaoVisivel = remember { mutableStateOf(false) }
    // Keyed by reaction id, so each new reaction restarts the 2.2 s display.
    LaunchedEffect(reacao.value?.id) {
        reacaoVisivel.value = reacao.value != null
        if (reacao.value != null) {
            delay(2200L)
            reacaoVisivel.value = false
        }
    }
    LaunchedEffect(sync) {
        // Forwards every room notice to the session while this sync client is current.
        sync.avisos.collect { sessao.mostrarAviso(it) }
    }

    val emPe = !deitado && !ehTv
    // A phone in portrait, in a room, with chat open, shrinks the stage. PiP, the end screen, an
    // error or any open panel or sheet restores full size.
    val palcoEncolhido = emPe && naSala && conversaNoRetrato.value && !emPiP && !vm.noFim && vm.erro == null &&
        !confirmarSaida.value && !mostrarEpisodios.value && !mostrarFaixas.value && !mostrarFila.value &&
        !mostrarSono.value && !mostrarCanais.value
    LaunchedEffect(palcoEncolhido) {
        // A shrunk stage and fullscreen exclude each other, so shrinking turns fullscreen off.
        if (palcoEncolhido) telaCheia.value = false
    }
    // Outside a room, on-demand content in portrait shrinks the stage to show the title page below
    // it, under the same panel, error and end exclusions as the room layout.
    val palcoComFicha = emPe && !naSala && !aoVivo && !emPiP && !telaCheia.value && conteudo != null &&
        conteudo.tipo != "arquivo" && !vm.noFim && vm.erro == null && !confirmarSaida.value &&
        !mostrarEpisodios.value && !mostrarFaixas.value && !mostrarFila.value && !mostrarSono.value &&
        !mostrarCanais.value
    val encolhido = palcoEncolhido || palcoComFicha
    // Dragging to minimize needs a transition object, portrait outside PiP and fullscreen, loaded
    // content, and no open panel or sheet.
    val podeArrastar = minimizacao != null && emPe && !emPiP && !telaCheia.value && conteudo != null &&
        !mostrarFaixas.value && !mostrarEpisodios.value && !mostrarCanais.value && !mostrarFila.value &&
        !mostrarSono.value && !confirmarSaida.value

    val escopoDoGesto = rememberCoroutineScope()
    val teclado = LocalSoftwareKeyboardController.current
    // Screen height in px, passed to arrastar so drag deltas can be scaled against the whole
    // height.
    val alturaDaTelaPx = with(LocalDensity.current) { LocalConfiguration.current.screenHeightDp.dp.toPx() }
    // With reduced motion, the distance a drag must exceed to leave the player.
    val limiteReduzidoPx = with(LocalDensity.current) { 72.dp.toPx() }
    val arrastoReduzido = remember { mutableFloatStateOf(0f) }
    LaunchedEffect(podeArrastar) {
        // If dragging becomes disallowed during a partial minimization that is not expanding, the
        // drag state is cleared and the stage snaps fully open.
        if (!podeArrastar && minimizacao != null && minimizacao.progresso.value > 0f && !minimizacao.expandindo) {
            minimizacao.arrastando = false
            minimizacao.progresso.snapTo(0f)
        }
    }

    val conversaAMostra = naSala && (if (emPe) conversaNoRetrato.value else conversaNoPainel.value)
    // Marks the latest message as read while the chat is on screen, and again for each new last
    // message.
    LaunchedEffect(conversaAMostra, conversa.value.lastOrNull()?.id) {
        if (conversaAMostra) sessao.marcarConversaLida(conversa.value.lastOrNull()?.id)
    }

    // Content shown below the stage. In a room it is the chat; otherwise it is the title page,
    // which takes the remaining height and moves with the minimize gesture. Null when the stage is
    // full size.
    val abaixoDoPalco: (@Composable ColumnScope.() -> Unit)? = if (palcoEncolhido) {
        {
            ConversaSobOPalco(ctx, minimizacao, sync, conversa, sessao, vozDoOutro)
        }
    } else if (palcoComFicha && conteudo != null) {
        {
            PaginaNoPlayer(
                conta, conteudo, sessao, episodios, mostrarPergunta, aoTrocarEpisodio, aoAbrirCartao,
                Modifier.weight(1f).fillMaxWidth().paginaQueSaiComOGesto(minimizacao).navigationBarsPadding(),
                aoSalvarEmLista,
            )
        }
    } else {
        null
    }

    PalcoEConversa(
        abaixoDoPalco,
        palcoComFicha,
        { minimizacao?.let { opacidadeDoPreto(it.progresso.value) } ?: 1f },
    ) {
        // The shrunk stage keeps 16:9 at full width; otherwise the stage fills the screen.
        val modificadorBase = if (encolhido) {
            Modifier.fillMaxWidth().aspectRatio(16f / 9f)
        } else {
            Modifier.fillMaxSize()
        }
        // With reduced motion, a drag only adds up distance. Otherwise each delta moves the
        // minimization in a coroutine.
        val estadoDoArrasto = rememberDraggableState { delta ->
            if (minimizacao == null) return@rememberDraggableState
            if (Movimento.reduzido) {
                arrastoReduzido.floatValue += delta
                return@rememberDraggableState
            }
            escopoDoGesto.launch { minimizacao.arrastar(delta, alturaDaTelaPx) }
        }
        val modificador = modificadorBase
            .onGloballyPositioned { c -> minimizacao?.origem = c.boundsInRoot() }
            .draggable(
                estadoDoArrasto,
                Orientation.Vertical,
                enabled = podeArrastar,
                onDragStarted = {
                    teclado?.hide()
                    minimizacao?.arrastando = true
                    arrastoReduzido.floatValue = 0f
                    controlesVisiveis.value = false
                },
                onDragStopped = { velocidade ->
                    if (minimizacao != null) {
                        minimizacao.arrastando = false
                        if (Movimento.reduzido) {
                            // With an 80 dp drag, the distance exceeds the 72 dp threshold and the
                            // player exits. Shorter drags only reset the counter.
                            val passou = arrastoReduzido.floatValue > limiteReduzidoPx
                            arrastoReduzido.floatValue = 0f
                            if (passou) aoSair()
                        } else {
                            // Exits only when soltar reports, from the release velocity, that the
                            // gesture completed.
                            escopoDoGesto.launch { if (minimizacao.soltar(velocidade)) aoSair() }
                        }
                    }
                },
            )
            .graphicsLayer { minimizacao?.aplicar(this) }
            .drawBehind {
                // The black backing behind the video fades with minimization progress, and is
                // fully opaque without a transition.
                drawRect(Color.Black, alpha = minimizacao?.let { opacidadeDoPreto(it.progresso.value) } ?: 1f)
            }
            .onPreviewKeyEvent { evento ->
                TratadorDeTeclaTv(
                    ehTv, aoVivo, podeControlar, conteudo, vm, interacaoTv, controlesVisiveis, buscaTv,
                    toquesDaBuscaTv, ctx, avisoBloqueio, ultimoToqueDaBuscaTv, mostrarASeguir, focarAcoesDoTopo,
                    pulouPara,
                )(evento)
            }
            .then(
                if (ehTv) {
                    // The surface can take focus only when the controls are hidden or the end
                    // screen shows. Otherwise focus stays inside the controls.
                    Modifier.focusRequester(focoPlayer).focusable(!controlesVisiveis.value || vm.noFim)
                } else {
                    Modifier
                }
            )

        Box(modificador) {
            Box(
                Modifier.fillMaxSize().pointerInput(podeControlar, aoVivo) {
                    detectarToquesDaTela(aoVivo, controlesVisiveis, vm, pulouPara, avisoBloqueio)
                }
            ) {
                if (conteudo != null) {
                    AndroidView(
                        factory = { c ->
                            PlayerView(c).apply {
                                // The view never takes focus, draws no built-in controller and
                                // scales video to fit. The controls and TV focus stay in the
                                // Compose tree.
                                isFocusable = false
                                descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                                useController = false
                                resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
                                setShutterBackgroundColor(android.graphics.Color.BLACK)
                                // Subtitle style is applied on creation and again on every update,
                                // so session changes reach an existing view.
                                aplicarEstiloDeLegenda(this, sessao.tamanhoLegenda, sessao.fundoLegenda)
                            }
                        },
                        modifier = Modifier.fillMaxSize(),
                        onRelease = { vm.desvincularSuperficie(it) },
                        update = {
                            aplicarEstiloDeLegenda(it, sessao.tamanhoLegenda, sessao.fundoLegenda)
                            vm.vincularSuperficie(it)
                        },
                    )
                } else {
                    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                        val mostrarVoltar = remember { mutableStateOf(false) }
                        // The back button appears only outside a room, fading in after the first
                        // composition.
                        LaunchedEffect(naSala) { mostrarVoltar.value = !naSala }
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(
                                if (naSala) "Entrando na sala" else "Escolha um filme ou episódio",
                                style = Tipo.miudo.copy(color = Color(0xFF9AA0A9)),
                            )
                            AnimatedVisibility(mostrarVoltar.value, enter = fadeIn(Movimento.entrada())) {
                                TextButton(onClick = aoSair) { Text("Voltar") }
                            }
                        }
                    }
                }
            }
            // In picture-in-picture only the video is drawn, with no overlays.
            if (emPiP) return@Box

            // Signals new messages only in a room where the chat is hidden for the current
            // orientation and not set to discreet.
            BadgeDeslizante(
                conversa.value,
                naSala && !sessao.conversaDiscreta &&
                    (if (emPe) !conversaNoRetrato.value else !conversaNoPainel.value),
                controlesVisiveis.value,
                Modifier.align(Alignment.TopStart),
            )
            AnimatedVisibility(
                visible = naSala && controlesVisiveis.value && !vm.noFim && (!deitado || !conversaNoPainel.value),
                modifier = Modifier.align(Alignment.BottomStart),
                enter = fadeIn(Movimento.entrada()),
                exit = fadeOut(Movimento.saida()),
            ) {
                BarraDaSala(palcoEncolhido, sync, vm, sessao, estado)
            }
            AnimatedVisibility(
                visible = pulouPara.value != null,
                enter = fadeIn(tween(120)) + scaleIn(tween(160), initialScale = 0.8f),
                exit = fadeOut(tween(220)),
            ) {
                IndicadorDePulo(pulouPara)
            }
            if (conteudo != null && vm.erro == null &&
                (vm.carregando || estado.value.esperando || vm.tentandoDeNovo)
            ) {
                // While waiting on others and not loading itself, the title names who is awaited,
                // or "Esperando carregar" when esperandoPorQuem returns null. Otherwise it reads
                // "Reconectando" when retrying, then "Carregando".
                val titulo = if (estado.value.esperando && !vm.carregando) {
                    esperandoPorQuem(estado.value.esperandoPor, sessao.perfil?.nome) ?: "Esperando carregar"
                } else if (vm.tentandoDeNovo) {
                    "Reconectando"
                } else {
                    "Carregando"
                }
                AvisoCentral(
                    titulo,
                    if (estado.value.esperando) {
                        "Esperando os outros carregarem."
                    } else if (vm.tentandoDeNovo) {
                        "Tentando de novo."
                    } else {
                        null
                    },
                )
            }
            // Shown at the top whenever the sync state reports the room owner as absent.
            if (estado.value.donoAusente) {
                Box(Modifier.fillMaxSize().padding(top = 96.dp), contentAlignment = Alignment.TopCenter) {
                    Etiqueta("Quem criou a sala caiu · reconectando", Cores.alinhando)
                }
            }
            AnimatedVisibility(
                visible = avisoBloqueio.value,
                modifier = Modifier.align(Alignment.Center),
                enter = fadeIn(tween(140)),
                exit = fadeOut(tween(300)),
            ) {
                AvisoDeBloqueio()
            }
            AnimatedVisibility(
                visible = podePularAbertura.value && !vm.noFim,
                modifier = Modifier.align(Alignment.BottomEnd),
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(160)),
            ) {
                BotaoPularAbertura(encolhido, controlesVisiveis, vm, aberturaConhecida)
            }
            AnimatedVisibility(
                visible = naSala && deitado && !ehTv && controlesVisiveis.value && temMicrofone(ctx),
                modifier = Modifier.align(Alignment.BottomEnd),
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(160)),
            ) {
                BotaoDeVoz(podePularAbertura, sessao)
            }
            if (ehTv) {
                // Shows the pending seek target against the current position and duration while
                // arrow taps are being buffered.
                buscaTv.value?.let { alvo ->
                    BuscaPelasSetasTv(alvo, vm.posicao, vm.duracao, Modifier.align(Alignment.BottomCenter))
                }
            }
            AnimatedVisibility(
                visible = controlesVisiveis.value && !vm.noFim,
                enter = fadeIn(tween(180)),
                exit = fadeOut(tween(220)),
            ) {
                // Builds the controls content from the shared state and calls it with this
                // AnimatedVisibility scope.
                PlayerScreenAnimatedVisibilityContent(
                    ehTv, focoControles, conteudo, naSala, sessao, vm, aoVivo, cacheEpg, conta, ehSerie,
                    episodios, canais, imersivo, palcoEncolhido, emPe, aoSair, conversaNoRetrato,
                    conversaNoPainel, focoAcoesDoTopo, estado, telaCheia, conversa, mostrarFaixas,
                    mostrarEpisodios, mostrarCanais, mostrarFila, mostrarSono, responderNaTv, podeControlar,
                    focoPlayPausa, pulouPara, avisoBloqueio, confirmarSaida, ctx, encolhido, emTelaCheia,
                    tituloAvaliavel, saltoPreparadoTv, aoSalvarEmLista, deitado, retratoPedido,
                )(this)
            }
            AnimatedVisibility(
                visible = mostrarPergunta && !palcoComFicha && (!palcoEncolhido || !controlesVisiveis.value),
                modifier = Modifier.align(Alignment.BottomStart),
                enter = fadeIn(Movimento.entrada()) + slideInVertically(Movimento.entrada()) { it / 3 },
                exit = fadeOut(Movimento.saida()),
            ) {
                PerguntaDeAvaliacao(
                    conteudo?.let(::nomeDoTitulo).orEmpty(),
                    { nota -> tituloAvaliavel?.let { sessao.avaliar(it, nota) }; perguntando.value = false },
                    { perguntando.value = false },
                    Modifier.padding(start = 16.dp, bottom = if (encolhido || controlesVisiveis.value) 96.dp else 24.dp),
                )
            }
            AnimatedVisibility(
                visible = reacaoVisivel.value && reacao.value != null,
                modifier = Modifier.align(Alignment.Center).padding(bottom = 150.dp),
                enter = fadeIn(Movimento.entrada()) + scaleIn(Movimento.entrada(), initialScale = 0.92f),
                exit = fadeOut(Movimento.saida()),
            ) {
                ReacaoNaTela(reacao)
            }

            val escolhendoNaLista = remember { mutableStateOf(false) }
            // Shown when the content is missing from the list. The error panel takes precedence
            // over the missing-title panel, but not over the picker sheet.
            vm.naoTemNaLista?.let { semTitulo ->
                if (vm.erro == null) {
                    PainelSemTitulo(semTitulo, { escolhendoNaLista.value = true }, aoSair)
                }
                if (escolhendoNaLista.value) {
                    FolhaEscolherNaLista(
                        semTitulo,
                        {
                            vm.escolherNaLista(it)
                            escolhendoNaLista.value = false
                        },
                        { escolhendoNaLista.value = false },
                    )
                }
            }

            val ajusteMs = sync.ajusteMs.collectAsState()
            // Only guests see the version adjuster, and only when versoesDiferentes finds the
            // owner's duration and this one differ.
            if (naSala && !estado.value.dono && versoesDiferentes(estado.value.duracaoDoDono, vm.minhaDuracao)) {
                AjusteDeVersao(
                    ajusteMs.value,
                    sync::ajustar,
                    Modifier.align(Alignment.TopCenter).statusBarsPadding().padding(top = 64.dp),
                )
            }

            vm.erro?.let { erro ->
                PainelDeErro(erro, { vm.tentarDeNovo() }, aoSair)
            }

            val proximo = proximoEpisodio
            // The next episode takes priority over the room queue. Both need vm.noFim.
            if (vm.noFim && proximo != null) {
                FimDoEpisodio(
                    proximo,
                    sessao.autoProximo && podeControlar && !vm.sonoNoFimDoEpisodio,
                    podeControlar,
                    vm.sonoNoFimDoEpisodio,
                    {
                        // The end state and the sleep timer are cleared before switching, so the
                        // next episode starts without them.
                        vm.noFim = false
                        vm.cancelarSono()
                        aoTrocarEpisodio(proximo)
                    },
                    { vm.noFim = false },
                    {
                        vm.noFim = false
                        aoSair()
                    },
                )
            } else if (vm.noFim && naSala && estado.value.fila.isNotEmpty()) {
                FimComFila(
                    estado.value.fila.first(),
                    estado.value.dono,
                    {
                        vm.noFim = false
                        // Plays the first queued item by its id through the sync client.
                        sync.tocarDaFila(estado.value.fila.first().id)
                    },
                    { vm.noFim = false },
                    {
                        vm.noFim = false
                        aoSair()
                    },
                )
            }

            // TV gets full-screen episode and "up next" views. Phones get the side panel.
            if (ehTv) {
                if (mostrarEpisodios.value) {
                    EpisodiosTv(
                        conteudo?.serieNome ?: conteudo?.titulo ?: "",
                        episodios,
                        conteudo?.streamId,
                        sessao.concluidos,
                        sessao.historicoCompleto,
                        aoTrocarEpisodio,
                        { mostrarEpisodios.value = false },
                    )
                }
                if (mostrarASeguir.value && conteudo != null) {
                    ASeguirTv(conteudo, episodios, sessao, aoTrocarEpisodio, aoAbrirCartao) {
                        mostrarASeguir.value = false
                    }
                }
            } else {
                PainelLateral(mostrarEpisodios.value, { mostrarEpisodios.value = false }) {
                    ListaDeEpisodios(episodios, conteudo, sessao, aoTrocarEpisodio, mostrarEpisodios)
                }
            }
            PainelLateral(mostrarFila.value, { mostrarFila.value = false }) {
                PainelDaFila(sync, estado, mostrarFila)
            }
            PainelLateral(mostrarCanais.value, { mostrarCanais.value = false }, true) {
                PainelDeCanais(
                    conta, ehTv, canais, categoriasAoVivo, sessao, cacheEpg, conteudo, aoTrocarCanal, mostrarCanais,
                )
            }
            // A 340 dp chat side panel, shown only in a room in landscape or on TV.
            PainelLateral(naSala && conversaNoPainel.value && !emPe, { conversaNoPainel.value = false }, false, false, 340.dp) {
                PainelDaConversa(ehTv, sessao, sync, conversa, vozDoOutro)
            }
            if (responderNaTv.value) {
                JanelaDeResposta(conversa.value, { sync.enviarMensagem(it) }, { responderNaTv.value = false })
            }
            PainelLateral(mostrarFaixas.value, { mostrarFaixas.value = false }) {
                PainelDeFaixas(vm, player, sessao, mostrarFaixas, mostrarSono)
            }
            // Each sleep choice updates the view model and announces the result through the local
            // notice host.
            if (mostrarSono.value) {
                val avisos = LocalAvisos.current
                FolhaDeSono(
                    vm.minutosDeSono,
                    vm.sonoNoFimDoEpisodio,
                    ehSerie,
                    { minutos ->
                        vm.programarSono(minutos)
                        avisos.mostrar("O vídeo pausa em $minutos min")
                    },
                    {
                        vm.sonoAoFimDoEpisodio()
                        avisos.mostrar("O vídeo pausa no fim deste episódio")
                    },
                    {
                        vm.cancelarSono()
                        avisos.mostrar("Timer de sono desligado")
                    },
                    { mostrarSono.value = false },
                )
            }
            if (confirmarSaida.value) {
                Folha({ confirmarSaida.value = false }) {
                    ConfirmarSaida(estado, sync, aoSair, confirmarSaida)
                }
            }
        }
    }
}

/**
 * Os canais dentro do player: na TV, a lista por categoria com os números; no celular, o painel da
 * aba ao vivo. Trocar de canal fecha o painel.
 */
@Composable
private fun PainelDeCanais(
    conta: Conta?,
    ehTv: Boolean,
    canais: List<Cartao>,
    categorias: List<Categoria>,
    sessao: SessaoViewModel,
    cacheEpg: CacheDeEpg,
    conteudo: Conteudo?,
    aoTrocarCanal: (Cartao) -> Unit,
    aberto: MutableState<Boolean>,
) {
    // Nothing is drawn without an account.
    conta ?: return
    // Closes the panel before handing the channel on.
    val trocar: (Cartao) -> Unit = { aberto.value = false; aoTrocarCanal(it) }
    if (ehTv) {
        CanaisNoPlayerTv(canais, categorias, sessao.favoritos, conta, cacheEpg, conteudo?.streamId, trocar)
    } else {
        // Calls the other PainelDeCanais overload, the phone list, anchored on the current title.
        PainelDeCanais(canais, categorias, "", sessao.favoritos, conta, cacheEpg, 0.dp, trocar, ancora = conteudo?.titulo)
    }
}
