/*
 * Holds the loose pieces of the player screen: plain functions that change MutableState holders
 * passed in by the caller, two DisposableEffect bodies that return their onDispose result, and the
 * composables for buttons, badges and panels. The TV seek uses three holders together:
 * andarNaBuscaTv moves a pending target without touching the video, confirmarBuscaTv seeks to it
 * and clears it, and voltarNaTv can cancel it. The fullscreen state works the same way.
 * sairDaTelaCheia raises retratoPedido. That flag then makes orientacaoDoRetrato lock portrait and
 * stops the dispose in modoImersivo from restoring the bars.
 */
package br.rvplayer.player

import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.media3.common.C
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.PlayerView
import kotlin.math.abs
import kotlinx.coroutines.delay

// Peças da tela do player que o primeiro commit chama e ninguém declara.

/** A cor dos ícones dos controles sobre o vídeo. */
val iconControles: Color = Color.White

/** Alterna tocar/pausar; quem não comanda a sala vê o aviso de bloqueio. */
fun alternarPlay(vm: PlayerViewModel, avisoBloqueio: MutableState<Boolean>) {
    // Any false result from vm.alternarPlay raises the warning. Unlike pular, this does not check
    // vm.podeControlar first.
    if (!vm.alternarPlay()) avisoBloqueio.value = true
}

/** Pula [ms] e mostra quanto pulou; quem não comanda a sala vê o aviso de bloqueio. */
fun pular(vm: PlayerViewModel, pulouPara: MutableState<Int?>, avisoBloqueio: MutableState<Boolean>, ms: Long) {
    // The shown amount is in whole seconds, truncated toward zero, so -10_000 ms gives -10 and
    // 1_500 ms gives 1. A failed jump raises the warning only when vm.podeControlar is false; any
    // other failure changes neither state.
    if (vm.pular(ms)) pulouPara.value = (ms / 1000).toInt()
    else if (!vm.podeControlar) avisoBloqueio.value = true
}

/**
 * Um salto para a frente logo no começo de um episódio é a pessoa pulando a abertura: o destino
 * fica guardado como o fim da abertura da série.
 */
fun talvezAprenderAbertura(conteudo: Conteudo?, ctx: Context, origem: Long, destino: Long) {
    // Only a series with a non-null serieId goes on. Any other content, or a null one, returns
    // here.
    val serieId = conteudo?.serieId?.takeIf { conteudo.tipo == "series" } ?: return
    // The origin must be before 5 minutes, and the jump must be forward by 20 s to 3 min
    // inclusive. Example: origem 60_000 and destino 150_000 give a 90_000 difference, so 150_000
    // is saved. A backward jump gives a negative difference and never matches.
    if (origem < 5 * 60_000L && destino - origem in 20_000L..180_000L) {
        Prefs.salvarAberturaDaSerie(ctx, serieId, destino)
    }
}

/** Uma seta da busca pela TV: anda o alvo um passo, maior quanto mais toques seguidos. */
fun andarNaBuscaTv(
    vm: PlayerViewModel,
    buscaTv: MutableState<Long?>,
    toquesDaBuscaTv: MutableIntState,
    ultimoToqueDaBuscaTv: MutableLongState,
    paraFrente: Boolean,
) {
    // The step depends on how many presses came before this one. confirmarBuscaTv and voltarNaTv
    // reset the count to 0.
    val passo = passoDaBuscaTv(toquesDaBuscaTv.intValue)
    // The first press starts from the playback position. Later presses build on the pending
    // target, so the target moves without seeking the video.
    buscaTv.value = alvoDaBuscaTv(buscaTv.value ?: vm.posicao, passo, paraFrente, vm.duracao)
    toquesDaBuscaTv.intValue += 1
    // The time of this press is recorded here but is not read in this function.
    ultimoToqueDaBuscaTv.longValue = System.currentTimeMillis()
}

/** Leva o vídeo ao alvo da busca pela TV, se houver, e zera a busca. */
fun confirmarBuscaTv(
    vm: PlayerViewModel,
    buscaTv: MutableState<Long?>,
    toquesDaBuscaTv: MutableIntState,
    conteudo: Conteudo?,
    ctx: Context,
    avisoBloqueio: MutableState<Boolean>,
) {
    // With no pending target nothing happens, and the press counter keeps its value.
    val alvo = buscaTv.value ?: return
    // The search is cleared before the seek, so it ends even when the seek is refused.
    buscaTv.value = null
    toquesDaBuscaTv.intValue = 0
    // The origin is read before buscar, since the seek can change vm.posicao and the learning step
    // needs the position it jumped from.
    val origem = vm.posicao
    // Only a seek that succeeded can teach the opening.
    if (vm.buscar(alvo)) talvezAprenderAbertura(conteudo, ctx, origem, alvo)
    else if (!vm.podeControlar) avisoBloqueio.value = true
}

/** O voltar da TV fecha, nesta ordem, o que estiver aberto; sem nada aberto, sai do player. */
fun voltarNaTv(
    mostrarPergunta: Boolean,
    aoSair: () -> Unit,
    buscaTv: MutableState<Long?>,
    toquesDaBuscaTv: MutableIntState,
    mostrarASeguir: MutableState<Boolean>,
    perguntando: MutableState<Boolean>,
    responderNaTv: MutableState<Boolean>,
    mostrarFaixas: MutableState<Boolean>,
    mostrarEpisodios: MutableState<Boolean>,
    mostrarCanais: MutableState<Boolean>,
    mostrarFila: MutableState<Boolean>,
    mostrarSono: MutableState<Boolean>,
    confirmarSaida: MutableState<Boolean>,
    conversaNoPainel: MutableState<Boolean>,
    controlesVisiveis: MutableState<Boolean>,
) {
    // The first raised flag in this order wins, so one back press closes one panel. With
    // mostrarFaixas and conversaNoPainel both raised, only mostrarFaixas closes.
    val aberto = listOf(
        mostrarASeguir, responderNaTv, mostrarFaixas, mostrarEpisodios, mostrarCanais, mostrarFila,
        mostrarSono, confirmarSaida, conversaNoPainel,
    ).firstOrNull { it.value }
    when {
        // The order of precedence is: an open question, then a pending search, then a panel, then
        // visible controls. Only when none apply does the player exit.
        mostrarPergunta -> perguntando.value = false
        buscaTv.value != null -> {
            buscaTv.value = null
            toquesDaBuscaTv.intValue = 0
        }
        aberto != null -> aberto.value = false
        controlesVisiveis.value -> controlesVisiveis.value = false
        else -> aoSair()
    }
}

/** Sai da tela cheia; se a tela está deitada, pede o retrato. */
fun sairDaTelaCheia(deitado: Boolean, telaCheia: MutableState<Boolean>, retratoPedido: MutableState<Boolean>) {
    // Outside fullscreen nothing else changes. From a lying screen, retratoPedido is raised for
    // the portrait lock to act on.
    telaCheia.value = false
    if (deitado) retratoPedido.value = true
}

/** Com o retrato pedido, trava a tela em pé até o aparelho ficar em pé de verdade. */
fun orientacaoDoRetrato(
    atividade: Activity?,
    retratoPedido: MutableState<Boolean>,
    escopo: DisposableEffectScope,
): DisposableEffectResult {
    // Without an activity or a portrait request, an empty onDispose still gives the
    // DisposableEffect the result it requires.
    if (atividade == null || !retratoPedido.value) return escopo.onDispose {}
    atividade.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    // The listener gets the device's natural-landscape flag and the same retratoPedido state that
    // gates this effect.
    val ouvinte = OuvinteOrientacao(atividade, posicaoNaturalDeitada(atividade), retratoPedido)
    ouvinte.enable()
    // On dispose the listener stops and the orientation goes back to UNSPECIFIED, which undoes the
    // portrait lock.
    return escopo.onDispose {
        ouvinte.disable()
        atividade.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}

/** Imersivo esconde as barras do sistema; a tela cheia pedida deita a tela. */
fun modoImersivo(
    atividade: Activity?,
    emPiP: Boolean,
    imersivo: Boolean,
    telaCheia: MutableState<Boolean>,
    retratoPedido: MutableState<Boolean>,
    escopo: DisposableEffectScope,
): DisposableEffectResult {
    // With no activity, the bar handling is skipped and the safe call on the orientation line also
    // does nothing.
    val janela = atividade?.window
    if (janela != null) {
        val barras = WindowInsetsControllerCompat(janela, janela.decorView)
        // In picture-in-picture the bars are shown even when immersive is asked for.
        if (imersivo && !emPiP) {
            // The bars stay hidden, and a swipe brings them back only for a moment.
            barras.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            barras.hide(WindowInsetsCompat.Type.systemBars())
        } else {
            barras.show(WindowInsetsCompat.Type.systemBars())
        }
    }
    // SENSOR_LANDSCAPE allows either landscape side. It is never requested in picture-in-picture.
    if (telaCheia.value && !emPiP) atividade?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    // The restorer is built when the effect starts. retratoPedido is read only when the effect is
    // disposed.
    val restaurar = RestaurarBarrasSistema(atividade)
    // Com o retrato pedido, a orientação fica com orientacaoDoRetrato.
    return escopo.onDispose { if (!retratoPedido.value) restaurar.dispose() }
}

/** Tamanho e fundo da legenda escolhidos pela pessoa. */
fun aplicarEstiloDeLegenda(view: PlayerView, tamanho: TamanhoLegenda, fundo: FundoLegenda) {
    // With no subtitle view the call does nothing.
    val legenda = view.subtitleView ?: return
    // The size is set as a fraction of the view's height, not in fixed units.
    legenda.setFractionalTextSize(tamanho.fracao)
    // Each background option gives a window colour and an edge type. CAIXA uses black at alpha 170
    // of 255, about 67% opaque.
    val (caixa, borda) = when (fundo) {
        FundoLegenda.SOMBRA -> android.graphics.Color.TRANSPARENT to CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
        FundoLegenda.CAIXA -> android.graphics.Color.argb(170, 0, 0, 0) to CaptionStyleCompat.EDGE_TYPE_NONE
        FundoLegenda.SEM_FUNDO -> android.graphics.Color.TRANSPARENT to CaptionStyleCompat.EDGE_TYPE_OUTLINE
    }
    // In argument order: white text, the chosen background, a transparent window, the chosen edge,
    // a black edge colour and the default typeface.
    legenda.setStyle(
        CaptionStyleCompat(
            android.graphics.Color.WHITE, caixa, android.graphics.Color.TRANSPARENT, borda,
            android.graphics.Color.BLACK, Typeface.DEFAULT,
        ),
    )
}

/** Um pulso de tamanho quando [valor] muda (marcar, desmarcar). */
fun Modifier.pulsoAoMudar(valor: Boolean): Modifier = composed {
    // composed gives each place that uses this modifier its own remembered Animatable and flag.
    val escala = remember { Animatable(1f) }
    val primeira = remember { mutableStateOf(true) }
    // The effect restarts on each change of valor. Its first run comes with the initial
    // composition and is skipped, so nothing pulses when the modifier first appears.
    LaunchedEffect(valor) {
        if (primeira.value) {
            primeira.value = false
            return@LaunchedEffect
        }
        // Reduced motion skips the pulse. The first-run flag has already been cleared by then.
        if (Movimento.reduzido) return@LaunchedEffect
        // The scale grows to 1.25 and comes back. If valor changes mid-pulse, the old coroutine is
        // cancelled and the new one animates from the current scale.
        escala.animateTo(1.25f, Movimento.resposta())
        escala.animateTo(1f, Movimento.resposta())
    }
    // Reading escala.value here recomposes on every frame of the pulse.
    scale(escala.value)
}

/** Escolhe a temporada [t]. */
fun selecionarTemporada(temporada: MutableState<Int>, t: Int) {
    temporada.value = t
}

/** Seta circular do pulo, com os segundos no meio. */
@Composable
fun SetaDeSalto(avancar: Boolean, segundos: Int, cor: Color) {
    Box(Modifier.size(34.dp), contentAlignment = Alignment.Center) {
        Canvas(Modifier.fillMaxSize()) {
            val traco = 2.dp.toPx()
            // The radius keeps the stroke inside the box: 34dp with a 2dp stroke gives a 15dp
            // radius.
            val raio = size.minDimension / 2f - traco
            // O arco abre no alto; a ponta da seta fica do lado para onde o pulo vai.
            drawArc(
                cor, if (avancar) -60f else -120f, if (avancar) -300f else 300f, false,
                topLeft = Offset(center.x - raio, center.y - raio),
                size = androidx.compose.ui.geometry.Size(raio * 2, raio * 2),
                style = Stroke(traco, cap = StrokeCap.Round),
            )
            // 0.5 and 0.87 are the cosine and sine of 60°, so the tip lies on the arc's start
            // point, at -60° or -120°. The sign of x mirrors it for a backward jump.
            val ponta = Offset(center.x + (if (avancar) 0.5f else -0.5f) * raio, center.y - 0.87f * raio)
            val lado = if (avancar) -1f else 1f
            // The two short strokes from the tip form the arrowhead. lado mirrors them
            // horizontally.
            drawLine(cor, ponta, ponta + Offset(lado * 6.dp.toPx(), -2.dp.toPx()), traco, StrokeCap.Round)
            drawLine(cor, ponta, ponta + Offset(lado * 2.dp.toPx(), 6.dp.toPx()), traco, StrokeCap.Round)
        }
        Text("$segundos", style = Tipo.miudo.copy(color = cor, fontSize = 10.sp))
    }
}

/** O quanto pulou, no meio da tela. */
@Composable
fun IndicadorDePulo(pulouPara: MutableState<Int?>) {
    // With no jump recorded nothing is drawn.
    val segundos = pulouPara.value ?: return
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Row(
            Modifier.clip(RoundedCornerShape(20.dp)).background(Color.Black.copy(alpha = 0.6f))
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The sign picks the arrow direction and the magnitude goes in the middle. Zero counts
            // as backward and shows "−0s".
            SetaDeSalto(avancar = segundos > 0, segundos = abs(segundos), cor = Color.White)
            Spacer(Modifier.width(8.dp))
            Text(if (segundos > 0) "+${segundos}s" else "−${abs(segundos)}s", style = Tipo.corpo.copy(color = Color.White))
        }
    }
}

/** Quem não comanda a sala tentou mexer no vídeo. */
@Composable
fun AvisoDeBloqueio() = Etiqueta("Quem criou a sala comanda o vídeo", Cores.alinhando)

/** "Pular abertura" enquanto a abertura conhecida da série passa. */
@Composable
fun BotaoPularAbertura(
    encolhido: Boolean,
    controlesVisiveis: MutableState<Boolean>,
    vm: PlayerViewModel,
    aberturaConhecida: Long,
) {
    // Visible controls take precedence over the shrunken stage: 96dp, then 12dp when shrunk,
    // otherwise 28dp.
    val acima = when {
        controlesVisiveis.value -> 96.dp
        encolhido -> 12.dp
        else -> 28.dp
    }
    Box(Modifier.padding(end = 16.dp, bottom = acima)) {
        // The result of buscar is ignored, so this button never raises the block warning.
        BotaoSobreVideo("Pular abertura") { vm.buscar(aberturaConhecida) }
    }
}

/** Na sala, deitado: a voz, acima do botão de pular a abertura quando ele aparece. */
@Composable
fun BotaoDeVoz(podePularAbertura: State<Boolean>, sessao: SessaoViewModel) {
    // 150dp lifts the microphone above the skip-opening button. Otherwise it sits at the same 96dp
    // height.
    Box(Modifier.padding(end = 16.dp, bottom = if (podePularAbertura.value) 150.dp else 96.dp)) {
        BotaoDeMicrofone(sessao.voz)
    }
}

/** A mensagem nova da conversa escondida desliza no canto por alguns segundos. */
@Composable
fun BadgeDeslizante(
    conversa: List<MensagemDoChat>,
    mostrar: Boolean,
    controlesVisiveis: Boolean,
    modifier: Modifier = Modifier,
) {
    // Only a last message from someone else counts. When the newest message is the user's own,
    // ultima is null.
    val ultima = conversa.lastOrNull()?.takeIf { !it.minha }
    var visivel by remember { mutableStateOf(false) }
    // Keyed on the message id, so each new message cancels any pending delay and starts a fresh
    // 4-second showing.
    LaunchedEffect(ultima?.id) {
        if (ultima == null) return@LaunchedEffect
        visivel = true
        delay(4_000L)
        visivel = false
    }
    // All three conditions must hold. mostrar only hides the badge and does not stop the 4-second
    // timer.
    AnimatedVisibility(
        visible = mostrar && visivel && ultima != null,
        modifier = modifier.statusBarsPadding().padding(start = 12.dp, top = if (controlesVisiveis) 64.dp else 12.dp),
        enter = slideInHorizontally(Movimento.entrada()) { -it },
        exit = fadeOut(Movimento.saida()),
    ) {
        // The content can still be composed during the exit animation after ultima turns null, so
        // it returns early in that case.
        val m = ultima ?: return@AnimatedVisibility
        Row(
            Modifier.widthIn(max = 280.dp).clip(RoundedCornerShape(14.dp))
                .background(Color.Black.copy(alpha = 0.72f)).padding(horizontal = 12.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconeBalao(Modifier.size(14.dp), Cores.sincronizado)
            Spacer(Modifier.width(8.dp))
            // A reaction shows the sender and the reaction. A room message shows its text alone.
            // Anything else shows "sender: text".
            Text(
                if (m.reacao != null) "${m.quem} · ${m.reacao}" else if (m.daSala) m.texto else "${m.quem}: ${m.texto}",
                maxLines = 2, overflow = TextOverflow.Ellipsis,
                style = Tipo.miudo.copy(color = Color.White),
            )
        }
    }
}

/** Na sala: quem está, a sincronia e as reações, no pé do vídeo. */
@Composable
fun BarraDaSala(
    palcoEncolhido: Boolean,
    sync: SyncClient,
    vm: PlayerViewModel,
    sessao: SessaoViewModel,
    estado: State<EstadoSala>,
) {
    val e = estado.value
    // The bar sits lower when the stage is shrunk: 56dp instead of 84dp.
    Column(Modifier.padding(start = 16.dp, bottom = if (palcoEncolhido) 56.dp else 84.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IndicadorSync(vm.defasagem, fixo = e.esperando)
            Spacer(Modifier.width(8.dp))
            Text(
                quemEstaNaSala(e.nomes, sessao.perfil?.nome, e.pessoas),
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.8f)),
            )
        }
        // The reaction pills are left out when the stage is shrunk.
        if (!palcoEncolhido) {
            Spacer(Modifier.height(6.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Each reaction is sent with the current position. A non-null result from
                // enviarReacao is shown through sessao.mostrarAviso.
                REACOES.forEach { r -> PilulaEscura(r, false) { sync.enviarReacao(r, vm.posicao)?.let(sessao::mostrarAviso) } }
            }
        }
    }
}

/** Na TV: a conversa numa janela, para responder com o teclado da tela. */
@Composable
fun JanelaDeResposta(conversa: List<MensagemDoChat>, aoEnviar: (String) -> Boolean, aoFechar: () -> Unit) {
    Janela(aoFechar) {
        // The height is fixed, and focavel lets the TV remote move through the conversation.
        ConversaEmpilhada(conversa, aoEnviar, Modifier.height(420.dp), focavel = true)
    }
}

/** Confirma sair da sala (ou encerrá-la, para quem a criou). */
@Composable
fun ConfirmarSaida(
    estado: State<EstadoSala>,
    sync: SyncClient,
    aoSair: () -> Unit,
    confirmarSaida: MutableState<Boolean>,
) {
    // The owner flag picks the texts and decides whether the room is closed before leaving.
    val dono = estado.value.dono
    Text(if (dono) "Encerrar a sala?" else "Sair da sala?", style = Tipo.titulo.copy(fontSize = 18.sp))
    Spacer(Modifier.height(8.dp))
    Text(
        if (dono) "A sala fecha para todos que estão nela." else "O vídeo continua para os outros.",
        style = Tipo.apoio,
    )
    Spacer(Modifier.height(20.dp))
    BotaoSolido(if (dono) "Encerrar sala" else "Sair da sala", {
        // The owner closes the room before leaving. The dialog flag is then cleared before aoSair
        // runs.
        if (dono) sync.fecharSala()
        sync.sair()
        confirmarSaida.value = false
        aoSair()
    })
    Spacer(Modifier.height(10.dp))
    BotaoVazado("Ficar", { confirmarSaida.value = false })
}

/** Na tela cheia, ao lado da barra: a nota do título e guardar numa lista. */
@Composable
fun AvaliacaoTelaCheia(
    sessao: SessaoViewModel,
    titulo: String,
    conteudo: Conteudo,
    aoSalvarEmLista: ((Cartao) -> Unit)?,
) {
    // The save button needs both a callback and a card found in the catalog under the rating key.
    val catalogo = LocalCatalogoPorChave.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The current rating is looked up by title, and choosing a new one rates that same title.
        BotoesDeAvaliacao(sessao.avaliacoes[titulo], { sessao.avaliar(titulo, it) }, mostrarRotulo = false, compacto = true)
        val cartao = catalogo[chaveDaAvaliacao(conteudo)]
        if (aoSalvarEmLista != null && cartao != null) {
            Spacer(Modifier.width(6.dp))
            BotaoRedondoDeAcao("Salvar", false, Color.White, { aoSalvarEmLista(cartao) }, compacto = true) { cor, tamanho ->
                IconeLista(Modifier.size(tamanho), cor)
            }
        }
    }
}

/** Quantas mensagens dos outros chegaram depois da última lida. */
@Composable
fun MarcaDeNaoLidas(naoLidas: Int) {
    // Zero or a negative count draws nothing. Any count above 9 shows as "9+".
    if (naoLidas <= 0) return
    Box(
        Modifier.padding(start = 3.dp).clip(CircleShape).background(Cores.acento).padding(horizontal = 5.dp, vertical = 1.dp),
    ) { Text(if (naoLidas > 9) "9+" else "$naoLidas", style = Tipo.miudo.copy(color = Color.White, fontSize = 9.sp)) }
}

/** A barra do topo do player: o título, a sala, e as ações que abrem os painéis. */
@Composable
fun TopoDoPlayer(
    modifier: Modifier,
    titulo: String,
    naSala: Boolean,
    sessao: SessaoViewModel,
    vm: PlayerViewModel,
    aoSair: () -> Unit,
    aoVivo: Boolean,
    cacheEpg: CacheDeEpg,
    conta: Conta?,
    ehSerie: Boolean,
    episodios: List<Episodio>,
    canais: List<Cartao>,
    imersivo: Boolean,
    palcoEncolhido: Boolean,
    emPe: Boolean,
    ehTv: Boolean,
    avisos: Avisos,
    aoAbrirChat: () -> Unit,
    focoAcoesDoTopo: FocusRequester,
    estado: State<EstadoSala>,
    aoAlterarTelaCheia: (Boolean) -> Unit,
    chatAberto: Boolean,
    mensagensChat: List<MensagemDoChat>,
    aoFecharPaineis: () -> Unit,
    mostrarFaixas: MutableState<Boolean>,
    mostrarEpisodios: MutableState<Boolean>,
    mostrarCanais: MutableState<Boolean>,
    mostrarFila: MutableState<Boolean>,
    mostrarSono: MutableState<Boolean>,
    responderNaTv: MutableState<Boolean>,
    conversaNoPainel: MutableState<Boolean>,
) {
    val e = estado.value
    // abrir runs aoFecharPaineis before raising the chosen flag, so that flag is set after
    // whatever the callback resets.
    val abrir = { painel: MutableState<Boolean> ->
        aoFecharPaineis()
        painel.value = true
    }
    // If the last read id is not found, indexOfFirst gives -1 and nothing is dropped. Example:
    // with [a,b,c,d] and b read, the index is 1 and only c and d can count.
    val lida = mensagensChat.indexOfFirst { it.id == sessao.conversaLida }
    // Only messages from others count, and room messages are left out.
    val naoLidas = mensagensChat.drop(lida + 1).count { !it.minha && !it.daSala }
    // Upright, the separate chat counts as the open conversation. Lying down, the side panel flag
    // does.
    val conversaAberta = if (emPe) chatAberto else conversaNoPainel.value
    // naFila is -1 outside a room. Episodes need more than one entry. The on-air lookup happens
    // only for live content with an account.
    BarraSuperior(
        titulo = titulo,
        imagem = if (ehTv) vm.conteudo?.capa else null,
        sala = e.codigo,
        temSync = naSala,
        infoSala = quemEstaNaSala(e.nomes, sessao.perfil?.nome, e.pessoas),
        progresso = vm.defasagem,
        sincronizando = e.esperando,
        aoVivo = aoVivo,
        noAr = if (aoVivo && conta != null) vm.conteudo?.streamId?.let(cacheEpg::noAr) else null,
        temEpisodios = ehSerie && episodios.size > 1,
        naFila = if (naSala) e.fila.size else -1,
        temCanais = aoVivo && canais.isNotEmpty(),
        minutosDeSono = vm.minutosDeSono,
        sonoNoFim = vm.sonoNoFimDoEpisodio,
        telaCheia = imersivo,
        temExpandir = !palcoEncolhido,
        naoLidas = naoLidas,
        conversaAberta = conversaAberta,
        onVoltar = aoSair,
        onAudio = { abrir(mostrarFaixas) },
        onEpisodios = { abrir(mostrarEpisodios) },
        onCanais = { abrir(mostrarCanais) },
        onFila = { abrir(mostrarFila) },
        // O timer de sono é do premium.
        onSono = { sessao.exigePremium(Recurso.TIMER) { abrir(mostrarSono) } },
        onConversa = {
            if (emPe) aoAbrirChat() else {
                // The toggle is read before aoFecharPaineis, so it still works if that callback
                // clears conversaNoPainel.
                val abrirConversa = !conversaNoPainel.value
                aoFecharPaineis()
                conversaNoPainel.value = abrirConversa
            }
        },
        onResponder = if (ehTv) { { abrir(responderNaTv) } } else null,
        onVoz = if (ehTv) { { if (!sessao.voz.alternar()) sessao.voz.motivoDaRecusa?.let(avisos::mostrar) } } else null,
        falarVoz = sessao.voz.ligada,
        onExpandir = { aoAlterarTelaCheia(!imersivo) },
        requester = focoAcoesDoTopo,
        modifier = modifier,
    )
}

/** O painel de áudio, legenda, qualidade e reprodução; a escolha fica para os próximos vídeos. */
@Composable
fun PainelDeFaixas(
    vm: PlayerViewModel,
    player: ExoPlayer,
    sessao: SessaoViewModel,
    mostrarFaixas: MutableState<Boolean>,
    mostrarSono: MutableState<Boolean>,
) {
    // A seleção de faixas do player não é estado do Compose: mudar a versão refaz a lista.
    val versao = remember { mutableStateOf(0) }
    // The item pieces receive versao so they can bump it after changing the player's selection.
    // This rebuilds the subtree and re-reads the groups.
    key(versao.value) {
        val audio = grupos(vm.faixas, C.TRACK_TYPE_AUDIO)
        val legenda = grupos(vm.faixas, C.TRACK_TYPE_TEXT)
        val video = grupos(vm.faixas, C.TRACK_TYPE_VIDEO)
        // Whether subtitles are off is read straight from the player's disabled track types.
        val legendaDesligada = C.TRACK_TYPE_TEXT in player.trackSelectionParameters.disabledTrackTypes
        // A null language is ignored. The trailing Unit makes both lambdas return Unit.
        val aoEscolherAudio = { idioma: String? -> idioma?.let(sessao::escolherIdiomaAudio); Unit }
        val aoEscolherLegenda = { idioma: String? -> idioma?.let(sessao::escolherIdiomaLegenda); Unit }
        LazyColumn {
            item { GrupoFaixa("Áudio") }
            // With fewer than two audio groups, one placeholder row replaces the list.
            if (audio.size < 2) item { VazioFaixa("Faixa única") }
            else items(audio.size) { ItensFaixasAudio(audio, player, aoEscolherAudio, versao)(this, it) }
            item { GrupoFaixa("Legenda") }
            item { ListaDeFaixasLegendaDesligadaItem(legendaDesligada, legenda, player, aoEscolherLegenda, versao)(this) }
            items(legenda.size) { ItensFaixasLegenda(legenda, legendaDesligada, player, aoEscolherLegenda, versao)(this, it) }
            // The quality section appears only when there is more than one video group.
            if (video.size > 1) {
                item { GrupoFaixa("Qualidade") }
                item { ListaDeFaixasAutomaticaItem(player, versao)(this) }
                items(video.size) { ItensFaixasVideo(video, player, versao)(this, it) }
            }
            item { GrupoFaixa("Reprodução") }
            // The option to play the next episode automatically appears only for series.
            if (vm.conteudo?.tipo == "series") {
                item { ListaDeFaixasEmendarItem(sessao.autoProximo, sessao::definirAutoProximo)(this) }
            }
            item {
                // The sleep row is marked active when a minute count is set or when it stops at
                // the end of the episode.
                ListaDeFaixasSonoItem(vm.minutosDeSono > 0 || vm.sonoNoFimDoEpisodio) {
                    // O timer de sono é do premium.
                    sessao.exigePremium(Recurso.TIMER) {
                        // After the premium check passes, the tracks panel closes and the sleep
                        // panel opens in its place.
                        mostrarFaixas.value = false
                        mostrarSono.value = true
                    }
                }(this)
            }
            item(content = NotaDaEscolhaDeFaixas)
        }
    }
}

/** O painel de episódios do celular: as temporadas em pílulas e os episódios da escolhida. */
@Composable
fun ListaDeEpisodios(
    episodios: List<Episodio>,
    conteudo: Conteudo?,
    sessao: SessaoViewModel,
    aoTrocarEpisodio: (Episodio) -> Unit,
    mostrarEpisodios: MutableState<Boolean>,
) {
    // Seasons are listed once each, in ascending order.
    val temporadas = remember(episodios) { episodios.map { it.temporada }.distinct().sorted() }
    // The starting season is the one holding the current episode, found by matching its id to
    // streamId. Otherwise it is the lowest season, or 1 for an empty list. It resets when the list
    // or the stream changes.
    val temporada = remember(episodios, conteudo?.streamId) {
        mutableStateOf(episodios.firstOrNull { it.id == conteudo?.streamId }?.temporada ?: temporadas.firstOrNull() ?: 1)
    }
    val daTemporada = remember(episodios, temporada.value) {
        // distinctBy keeps the LazyColumn keys below unique, which Compose requires.
        episodios.filter { it.temporada == temporada.value }.distinctBy { it.id }
    }
    // associateBy keeps the last history entry for each key.
    val porEpisodio = remember(sessao.historicoCompleto) { sessao.historicoCompleto.associateBy { it.chave } }
    // The panel closes before the episode changes.
    val aoEscolher = { ep: Episodio ->
        mostrarEpisodios.value = false
        aoTrocarEpisodio(ep)
    }
    Column {
        Text("Episódios", style = Tipo.corpo.copy(color = Color.White, fontSize = 15.sp.tamanhoTv(18.sp)))
        // The season pills appear only when there is more than one season.
        if (temporadas.size > 1) {
            Spacer(Modifier.height(10.dp))
            androidx.compose.foundation.lazy.LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(temporadas.size) { ListaDeEpisodiosTemporadaItem(temporadas, temporada)(this, it) }
            }
        }
        Spacer(Modifier.height(8.dp))
        LazyColumn {
            items(daTemporada.size, key = { daTemporada[it].id }) {
                ListaDeEpisodiosItem(
                    daTemporada, conteudo?.streamId.orEmpty(), sessao.concluidos, aoEscolher,
                    sessao.historicoCarregado, porEpisodio,
                )(this, it)
            }
        }
    }
}
