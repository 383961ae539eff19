package br.rvplayer.player

import android.view.View
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.DialogWindowProvider

/** Raio de canto usado na interface de TV. */
val RAIO_TV = 18.dp

/** Verdadeiro para o conteúdo composto dentro de uma janela de TV. */
val LocalDentroDeJanelaTv = staticCompositionLocalOf { false }

val LocalLembrarFocoTv = staticCompositionLocalOf { true }

/** Entrada da grade para onde a seta para baixo leva o foco, quando houver. */
val LocalEntradaDaGradeTv = staticCompositionLocalOf<EntradaDaGradeTv?> { null }

/** Registro de foco da área atual. */
val LocalFocoDeAreaTv = staticCompositionLocalOf<FocoDeAreaTv?> { null }

/** Chamado quando a lista da área fica sem itens. */
val LocalListaVaziaTv = staticCompositionLocalOf<() -> Unit> { {} }

/** Escolhe o tamanho da TV quando a tela de TV está ativa. */
fun TextUnit.tamanhoTv(tv: TextUnit): TextUnit = if (TelaTv.ativa) tv else this

/** O mesmo, para medidas em dp. */
fun tamanhoTvDp(mobile: Dp, tv: Dp): Dp = if (TelaTv.ativa) tv else mobile

/** Alvo maior para navegação por controle na TV; no celular mantém o tamanho dado. */
fun alvoTv(mobile: Dp): Dp = if (TelaTv.ativa) 48.dp else mobile

val SOBREPOSICAO_DO_TOPO_TV = 34.dp

/**
 * Any exception from requestFocus, such as a requester not yet attached, counts as failure.
 */
fun FocusRequester.tentarFoco(): Boolean = runCatching { requestFocus() }.getOrDefault(false)

/** Pede o foco a partir do modo de toque; retorna se a view estava nesse modo. */
fun garantirFocoDoControle(view: View): Boolean {
    // Returns false without requesting anything when the view is already out of touch mode. A
    // failed requestFocusFromTouch still returns true.
    if (!view.isInTouchMode) return false
    runCatching { view.requestFocusFromTouch() }
    return true
}

/** Liga o alvo de entrada da grade a este elemento e o marca como pronto enquanto estiver composto. */
@Composable
fun Modifier.portaDaGradeTv(): Modifier {
    val porta = LocalEntradaDaGradeTv.current ?: return this
    // The flag is true only while this element is composed, so the down arrow never targets a
    // detached requester.
    DisposableEffect(porta) { porta.pronta = true; onDispose { porta.pronta = false } }
    return focusRequester(porta.alvo)
}

/** Na TV, a seta para baixo leva o foco à entrada da grade, se ela estiver pronta. */
@Composable
fun Modifier.desceParaGradeTv(): Modifier {
    if (!LocalEhTv.current) return this
    val grade = LocalEntradaDaGradeTv.current ?: return this
    // Consumes the key only when focus actually moved. Otherwise the event keeps its default
    // handling.
    return onKeyEvent { evento ->
        evento.type == KeyEventType.KeyDown &&
            evento.key == Key.DirectionDown &&
            grade.pronta &&
            grade.alvo.tentarFoco()
    }
}

/** Registra este elemento como entrada da área de foco atual enquanto estiver composto. */
@Composable
fun Modifier.entradaDaAreaTv(focoInicial: Boolean = true): Modifier {
    if (!LocalEhTv.current || !focoInicial) return this
    val area = LocalFocoDeAreaTv.current ?: return this
    val alvo = remember { FocusRequester() }
    // Clears the entry only if it still belongs to this element, so disposing an old element does
    // not erase a newer entry.
    DisposableEffect(area, alvo) { area.entrada = alvo; onDispose { if (area.entrada === alvo) area.entrada = null } }
    return this.focusRequester(alvo)
}

// Quadros de espera antes de recorrer à reserva, e limite de espera quando há um alvo conhecido.
private const val QUADROS_ATE_DESISTIR = 12
/**
 * At 60 frames per second, 12 frames is about 0.2 s and 90 frames is about 1.5 s.
 */
private const val QUADROS_COM_ALVO = 90

/**
 * Waits one frame before the first attempt so the area's entry can register. Then it retries once
 * per frame. An area with no registered entry falls back to the reserve only after more than 12
 * frames. After 90 frames it tries the reserve once more, and the result is ignored.
 */
suspend fun entrarNaArea(area: () -> FocoDeAreaTv?, reserva: FocusRequester) {
    var quadros = 0
    withFrameNanos {}
    while (true) {
        val entrada = area()?.entrada
        if (entrada != null && entrada.tentarFoco()) return
        // A área existe mas não registrou entrada: passados alguns quadros, usa a reserva.
        if (area() != null && entrada == null &&
            quadros > QUADROS_ATE_DESISTIR && reserva.tentarFoco()
        ) return
        if (++quadros >= QUADROS_COM_ALVO) {
            reserva.tentarFoco()
            return
        }
        withFrameNanos {}
    }
}

/**
 * Tries the explicit mark or the area's last focus once per frame. If that fails, it tries the
 * entry or the reserve for up to 12 more frames and then gives up silently.
 */
suspend fun devolverFoco(
    area: FocoDeAreaTv?,
    reserva: FocusRequester,
) {
    // Uma marca explícita vence o último foco da área.
    val explicito = area?.aRestaurar
    // The mark is cleared before waiting, so a later call cannot restore the same target again.
    area?.aRestaurar = null
    // 90 frames with an explicit mark or a focused key in the area. 12 frames when the area is
    // null or has no focused key, since there is little to wait for.
    val quadros = if (explicito != null) QUADROS_COM_ALVO else if (area?.chave?.value == null) {
        QUADROS_ATE_DESISTIR
    } else {
        QUADROS_COM_ALVO
    }
    repeat(quadros) {
        withFrameNanos {}
        val alvo = explicito ?: area?.ultimo
        if (alvo?.tentarFoco() == true) return
    }
    // Sem sucesso: tenta a entrada da área e, por fim, a reserva.
    repeat(QUADROS_ATE_DESISTIR) {
        // The area's entry is preferred over the reserve on every frame.
        if (area?.entrada?.tentarFoco() == true || reserva.tentarFoco()) return
        withFrameNanos {}
    }
}

/**
 * Camada sobre o vídeo: no celular, um fundo preto com a opacidade dada; na TV, uma [JanelaTv]
 * escura.
 */
@Composable
fun CamadaSobreVideo(aoFechar: () -> Unit, alphaMobile: Float, conteudo: @Composable BoxScope.() -> Unit) {
    if (!LocalEhTv.current) {
        Box(Modifier.fillMaxSize().background(Color.Black.copy(alpha = alphaMobile)), content = conteudo)
        return
    }
    JanelaTv(aoFechar = aoFechar, escura = true) {
        Box(Modifier.fillMaxSize(), content = conteudo)
    }
}

/** Na TV, agrupa o foco da faixa e não deixa o foco sair dela pela direita. */
@Composable
fun Modifier.faixaTv(): Modifier {
    if (!LocalEhTv.current) return this
    // Only rightward exits are cancelled. The other directions leave the group normally.
    return focusProperties { onExit = { if (requestedFocusDirection == FocusDirection.Right) cancelFocusChange() } }
        .focusGroup()
}

/** Na TV, pede o foco para este elemento por alguns quadros a cada mudança de [chave]. */
@Composable
fun Modifier.focoInicialTv(chave: Any? = Unit): Modifier {
    if (!LocalEhTv.current) return this
    val alvo = remember { FocusRequester() }
    // Restarts on every key change and stops quietly after 12 frames.
    LaunchedEffect(chave) {
        repeat(QUADROS_ATE_DESISTIR) {
            withFrameNanos {}
            if (alvo.tentarFoco()) return@LaunchedEffect
        }
    }
    return focusRequester(alvo)
}

/**
 * Quando a chave focada da área some de [chaves] sem que a [identidade] mude, rola com [rolar]
 * até o vizinho mais próximo e o foca; se a lista ficou vazia, chama [LocalListaVaziaTv].
 */
@Composable
fun RestaurarVizinhoTv(
    identidade: Any,
    chaves: List<String>,
    rolar: suspend (Int) -> Unit,
) {
    if (!LocalEhTv.current) return
    val area = LocalFocoDeAreaTv.current ?: return
    val limparArea = LocalListaVaziaTv.current
    val listaAnterior = remember { mutableStateOf(chaves) }
    val identidadeAnterior = remember { mutableStateOf(identidade) }
    LaunchedEffect(identidade, chaves) {
        // Compared before the stored identity is updated, so this run sees the previous value.
        val mesmaOrigem = identidade == identidadeAnterior.value
        identidadeAnterior.value = identidade
        val atual = area.chave.value
        // The index is looked up in the previous list before that list is replaced.
        val indiceAntigo = listaAnterior.value.indexOf(atual)
        listaAnterior.value = chaves
        // Acts only when the area's focused key is the current one.
        if (!mesmaOrigem || atual == null || area.idAtual != atual) return@LaunchedEffect
        // Só age se a chave focada estava na lista anterior e saiu da nova.
        if (indiceAntigo < 0 || atual in chaves) return@LaunchedEffect
        if (chaves.isEmpty()) {
            limparArea()
            return@LaunchedEffect
        }
        // With old index 5 and a new list of 3 keys, the target is index 2. With old index 1 and 4
        // keys, it stays 1, which is now the next item.
        val destino = indiceAntigo.coerceAtMost(chaves.lastIndex)
        rolar(destino)
        // Two frames let the scrolled items compose and register their targets. An unregistered
        // target leaves focus unchanged.
        repeat(2) { withFrameNanos {} }
        area.alvos[chaves[destino]]?.tentarFoco()
    }
}

/**
 * Painel lateral de TV aberto num [Dialog] sem escurecimento da janela. Ao abrir, marca o foco
 * atual da área de fora para ser restaurado depois.
 */
@Composable
fun PainelLateralTv(
    aberto: Boolean,
    aoFechar: () -> Unit,
    largo: Boolean = false,
    conteudo: @Composable () -> Unit,
) {
    // When closed, the dialog leaves composition and its effect calls fechou.
    if (!aberto) return
    val corpo = remember { FocusRequester() }
    val areaDeFora = LocalFocoDeAreaTv.current
    Dialog(
        onDismissRequest = aoFechar,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false,
        ),
    ) {
        // Tira o escurecimento padrão da janela do diálogo.
        val view = LocalView.current
        val window = (view.parent as? DialogWindowProvider)?.window
        // Without a DialogWindowProvider parent the window is null and the default dim remains.
        SideEffect { window?.setDimAmount(0f) }
        DisposableEffect(Unit) {
            // Records the outer area's current focus so devolverFoco can restore it after closing.
            areaDeFora?.aRestaurar = areaDeFora?.atual
            JanelasTv.abriu()
            onDispose { JanelasTv.fechou() }
        }
        // Começa oculto e já mira o estado visível, para animar a entrada.
        val visivel = remember { MutableTransitionState(false).apply { targetState = true } }
        // A null area keeps elements inside the window from registering in the area outside.
        CompositionLocalProvider(
            LocalFocoDeAreaTv provides null, LocalDentroDeJanelaTv provides true,
        ) {
            LaunchedEffect(Unit) {
                repeat(QUADROS_ATE_DESISTIR) {
                    withFrameNanos {}
                    if (corpo.tentarFoco()) return@LaunchedEffect
                }
            }
            AnimatedVisibility(
                visibleState = visivel,
                enter = slideInHorizontally { it } + fadeIn(),
                exit = slideOutHorizontally { it } + fadeOut(),
            ) {
                Box(Modifier.fillMaxSize(), contentAlignment = Alignment.CenterEnd) {
                    Box(
                        Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(if (largo) 0.5f else 0.35f)
                            .focusRequester(corpo)
                            .faixaTv(),
                    ) { conteudo() }
                }
            }
        }
    }
}

/** Ignora o OK solto sem ter sido pressionado neste elemento, como um OK preso desde antes. */
fun Modifier.ignorarOkPreso(): Modifier = composed {
    // Each element gets its own flag through composed.
    val ok = remember { mutableStateOf(false) }
    onPreviewKeyEvent { evento ->
        if (evento.key == Key.DirectionCenter || evento.key == Key.Enter) {
            when (evento.type) {
                KeyEventType.KeyDown -> {
                    ok.value = true
                    false
                }
                KeyEventType.KeyUp -> {
                    // A KeyUp with no matching KeyDown here is consumed. KeyDown is never
                    // consumed.
                    val ignorar = !ok.value
                    ok.value = false
                    ignorar
                }
                else -> false
            }
        } else false
    }
}

/** Janela genérica de controle remoto, aberta num [Dialog] sem a largura padrão da plataforma. */
@Composable
fun JanelaTv(
    aoFechar: () -> Unit,
    escura: Boolean = false,
    conteudo: @Composable ColumnScope.() -> Unit,
) {
    val fechar = remember { FocusRequester() }
    val corpo = remember { FocusRequester() }
    val areaDeFora = LocalFocoDeAreaTv.current
    Dialog(
        onDismissRequest = aoFechar,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        DisposableEffect(Unit) {
            areaDeFora?.aRestaurar = areaDeFora?.atual
            JanelasTv.abriu()
            onDispose { JanelasTv.fechou() }
        }
        CompositionLocalProvider(
            LocalFocoDeAreaTv provides null, LocalDentroDeJanelaTv provides true,
        ) {
            LaunchedEffect(Unit) {
                repeat(QUADROS_ATE_DESISTIR) {
                    withFrameNanos {}
                    // The body is tried first. The outer box is the fallback when the body cannot
                    // take focus.
                    if (corpo.tentarFoco() || fechar.tentarFoco()) return@LaunchedEffect
                }
            }
            Box(
                Modifier
                    .fillMaxSize()
                    .then(if (escura) Modifier.background(Color.Black.copy(alpha = 0.62f)) else Modifier)
                    .focusRequester(fechar)
                    .focusGroup(),
                contentAlignment = Alignment.Center,
            ) {
                Column(
                    Modifier
                        .widthIn(max = 680.dp)
                        .fillMaxWidth(0.92f)
                        .focusRequester(corpo)
                        .focusGroup()
                        .padding(18.dp),
                    content = conteudo,
                )
            }
        }
    }
}
