/*
 * Renders the player's bottom bar in one of two layouts, picked by aoVivo: a compact live row with
 * a delay label and a jump-to-live button, or a seek track with elapsed time, remaining time and a
 * sync status label. The seek track shows one fraction, taken from the first one present of these:
 * a TV arrow-key target, a touch drag in progress, the externally supplied alvo, and the playback
 * position. Seeks go out only through aoBuscar, on OK for TV, at drag end or on tap for touch.
 * When podeBuscar is false, taps call aoTentarSemPermissao instead. comoRelogio formats every time
 * shown.
 */
package br.rvplayer.player

import androidx.activity.compose.BackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs

/**
 * Hours appear only when nonzero, and minutes are zero-padded in both forms. For example, 3 725
 * 000 ms gives 3725 s, which is h=1, m=2, sec=5, so "1:02:05". 65 000 ms gives "01:05".
 */
fun comoRelogio(ms: Long): String {
    // Integer division drops the sub-second part, so 1999 ms shows as one second. -1500 ms divides
    // to -1 and is clamped to 0.
    val s = (ms / 1000).coerceAtLeast(0)
    val h = s / 3600; val m = (s % 3600) / 60; val sec = s % 60
    return if (h > 0) "%d:%02d:%02d".format(h, m, sec) else "%02d:%02d".format(m, sec)
}

// Barra inferior do player: selo ao vivo, trilha de busca, tempos e estado da sincronia.
@Composable
fun BarraInferior(
    posicao: Long,
    duracao: Long,
    buffer: Long,
    desvioSincronia: Long,
    mostrarSincronia: Boolean,
    conectado: Boolean,
    sozinho: Boolean,
    carregando: Boolean,
    aoVivo: Boolean,
    atraso: Long,
    aoVoltarAoAoVivo: () -> Unit,
    podeBuscar: Boolean,
    alvo: Long?,
    aoBuscar: (Long) -> Unit,
    aoTentarSemPermissao: () -> Unit,
    /** Avisado com `true`/`false` quando o alvo de busca da TV aparece/some;
     *  recebe `false` ao sair da composição. */
    aoPrepararSaltoTv: (Boolean) -> Unit = {},
    /** Aplica o recuo da barra de navegação do sistema. */
    navegacaoInferior: Boolean = true,
    /** Conteúdo à esquerda do tempo decorrido. */
    slotEsquerdo: (@Composable () -> Unit)? = null,
    /** Conteúdo no fim da linha. */
    slotDireito: (@Composable () -> Unit)? = null,
) {
    // The live layout returns early, so the remember calls below do not run in live mode. When the
    // bar switches back to the seek layout, arrastando, alvoTv and focado start again from their
    // initial values.
    if (aoVivo) {
        // Até 5 s de atraso ainda conta como ao vivo.
        val confortavel = atraso <= 5000L
        Row(
            Modifier
                .fillMaxWidth()
                .then(if (navegacaoInferior) Modifier.navigationBarsPadding() else Modifier)
                .padding(start = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Box(
                Modifier
                    .size(7.dp)
                    .clip(CircleShape)
                    .background(if (confortavel) Cores.erro else Cores.alinhando)
            )
            Spacer(Modifier.width(8.dp))
            Text(
                text = if (confortavel) "transmissão ao vivo" else "atrasado ${comoRelogio(atraso)}",
                style = Tipo.miudo.copy(
                    color = if (confortavel) Color(0xFFB9BDC4) else Cores.alinhando,
                    fontSize = 10.5.sp.tamanhoTv(14.sp),
                ),
            )
            // The jump-to-live button is composed only when the delay is past the 5 s threshold,
            // so a comfortable stream has nothing to press.
            if (!confortavel) {
                Spacer(Modifier.width(12.dp))
                Text(
                    text = "IR AO VIVO",
                    modifier = Modifier
                        .clip(RoundedCornerShape(7.dp))
                        .background(Cores.erro)
                        .focoTv()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                        ) { aoVoltarAoAoVivo() }
                        .padding(horizontal = 9.dp, vertical = 4.dp),
                    style = Tipo.miudo.copy(
                        color = Color.White,
                        fontSize = 10.sp.tamanhoTv(14.sp),
                        fontWeight = FontWeight.SemiBold,
                        letterSpacing = 0.8.sp,
                    ),
                )
            }
            // The weighted spacer takes all leftover width, which pushes slotDireito to the end of
            // the row.
            if (slotDireito != null) {
                Spacer(Modifier.weight(1f))
                slotDireito()
            }
        }
        return
    }
    // Fração da trilha sob o dedo durante o arrasto.
    var arrastando by remember { mutableStateOf<Float?>(null) }
    val ehTv = LocalEhTv.current
    // Posição escolhida pelas setas na TV, ainda não confirmada.
    var alvoTv by remember(duracao) { mutableStateOf<Long?>(null) }

    // Back is intercepted only while a TV target is pending. Otherwise the Back event reaches
    // other handlers.
    BackHandler(enabled = ehTv && alvoTv != null) { alvoTv = null }
    // The effect is keyed on the boolean, so the callback fires when a target appears or
    // disappears, not on every 10 s step. It also fires once with false on first composition.
    LaunchedEffect(alvoTv != null) { aoPrepararSaltoTv(alvoTv != null) }
    // Sending false on dispose means the listener is not left at true when the bar leaves
    // composition, for example when the stream switches to the live layout.
    DisposableEffect(Unit) { onDispose { aoPrepararSaltoTv(false) } }

    // Yields null when there is no external target or the duration is unknown, so the chain below
    // can fall through.
    val progressoAlvo = if (alvo != null && duracao > 0L) alvo.toFloat() / duracao else null
    // The order of precedence is TV target, then drag, then external target, then position. For
    // example, with duracao 600 000 and a TV target of 180 000, the result is 0.3 even while alvo
    // is set. Despite its name, this value also drives the touch display.
    val progressoTv = alvoTv?.let { if (duracao <= 0L) 0f else it.toFloat() / duracao }
        ?: arrastando
        ?: progressoAlvo
        ?: if (duracao <= 0L) 0f else posicao.toFloat() / duracao
    // The buffer fraction is 0 when the duration is unknown, and it is clamped to 0..1 only when
    // drawn.
    val progressoBuffer = if (duracao > 0L) buffer.toFloat() / duracao else 0f
    var focado by remember { mutableStateOf(false) }
    // While active, the track thickens, the handle grows in, and the elapsed text shows the
    // previewed time instead of posicao.
    val ativo = alvoTv != null || arrastando != null || alvo != null || focado

    // Maps the absolute deviation onto 0..1 across 1500 ms, so 300 ms gives 0.2 and anything at or
    // above 1500 ms gives 1.
    val intensidade = (abs(desvioSincronia) / 1500f).coerceIn(0f, 1f)
    // Disconnection outranks loading, and loading outranks the deviation.
    val corSincAlvo = when {
        !conectado -> Cores.erro
        carregando -> Cores.alinhando
        // Below 0.08, which is under 120 ms of deviation, counts as synced. Above that, the blend
        // toward the aligning color is intensity × 1.5, reaching full at about 1000 ms. For
        // example, 300 ms blends 0.3 of the way.
        intensidade < 0.08f -> Cores.sincronizado
        else -> lerp(Cores.sincronizado, Cores.alinhando, (intensidade * 1.5f).coerceAtMost(1f))
    }
    // The 500 ms tween smooths the jumps between the states above.
    val corSinc by animateColorAsState(corSincAlvo, tween(500), label = "corSinc")
    val trilha by animateFloatAsState(if (ativo) 4.5f else 2.5f, tween(160), label = "trilha")
    // The handle's animated radius is 0 when inactive, which removes the handle at the draw step.
    // The TV handle is larger than the touch one.
    val alca by animateFloatAsState(
        if (ativo) (if (ehTv) 9f else 7f) else 0f,
        tween(160),
        label = "alca",
    )

    Column(
        Modifier
            .fillMaxWidth()
            .then(if (navegacaoInferior) Modifier.navigationBarsPadding() else Modifier)
            .padding(start = 16.dp, end = 16.dp, bottom = 14.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Na TV a trilha recebe foco: setas movem o alvo em 10 s, OK confirma.
        Box(
            Modifier
                .fillMaxWidth()
                .height(if (ehTv) 48.dp else 22.dp)
                .then(
                    if (ehTv) {
                        // These modifiers apply only on TV: an accessibility description, focus
                        // tracking, arrow and OK key handling, and focusability gated by
                        // podeBuscar.
                        Modifier
                            .semantics {
                                contentDescription =
                                    "Posição do vídeo. Setas ajustam, OK confirma, Voltar cancela."
                            }
                            .onFocusChanged {
                                // Losing focus drops an unconfirmed target, so the track reverts
                                // to showing the real position.
                                focado = it.isFocused
                                if (!it.isFocused) alvoTv = null
                            }
                            .onPreviewKeyEvent { evento ->
                                if (evento.type == KeyEventType.KeyDown && podeBuscar && duracao > 0L) {
                                    // Only key-down events are handled here, and only while
                                    // seeking is allowed and the duration is known. Unhandled keys
                                    // return false so that normal focus navigation still works.
                                    when (evento.key) {
                                        Key.DirectionLeft, Key.DirectionRight -> {
                                            // The first press steps from posicao, and later
                                            // presses step from the pending target. For example,
                                            // at 595 000 of 600 000, Right gives 605 000, which is
                                            // clamped to 600 000.
                                            val passo = if (evento.key == Key.DirectionLeft) -10_000L else 10_000L
                                            alvoTv = ((alvoTv ?: posicao) + passo).coerceIn(0L, duracao)
                                            true
                                        }
                                        // The target is sent only if one exists, but the key is
                                        // consumed either way. The target is then cleared, which
                                        // returns the preview to the position.
                                        Key.DirectionCenter, Key.Enter, Key.NumPadEnter -> {
                                            alvoTv?.let { aoBuscar(it) }
                                            alvoTv = null
                                            true
                                        }
                                        else -> false
                                    }
                                } else {
                                    // Returning false lets key-up events and all keys through
                                    // while seeking is blocked or the duration is unknown.
                                    false
                                }
                            }
                            .focusable(podeBuscar)
                    } else {
                        Modifier
                    }
                )
                .pointerInput(duracao, podeBuscar) {
                    // Without permission, any tap reports the attempt and drag detection is
                    // skipped. The pointerInput keys restart this block whenever duracao or
                    // podeBuscar changes.
                    if (!podeBuscar) {
                        detectTapGestures { aoTentarSemPermissao() }
                        return@pointerInput
                    }
                    // The finger x divided by the track width gives a fraction clamped to 0..1. At
                    // drag end, 0.25 of 600 000 seeks to 150 000. A cancelled drag clears the
                    // fraction without seeking.
                    detectHorizontalDragGestures(
                        onDragStart = { offset ->
                            arrastando = (offset.x / size.width).coerceIn(0f, 1f)
                        },
                        onDragEnd = {
                            arrastando?.let { fracao ->
                                if (duracao > 0L) aoBuscar((fracao * duracao).toLong())
                            }
                            arrastando = null
                        },
                        onDragCancel = { arrastando = null },
                        onHorizontalDrag = { mudanca, _ ->
                            arrastando = (mudanca.position.x / size.width).coerceIn(0f, 1f)
                        },
                    )
                }
                .pointerInput(duracao, podeBuscar) {
                    // A tap seeks straight to the tapped point. For example, x=90 on a 360 px
                    // track sends 0.25 × duracao. Nothing is sent while the duration is 0.
                    detectTapGestures { offset ->
                        if (!podeBuscar) {
                            aoTentarSemPermissao()
                        } else if (duracao > 0L) {
                            aoBuscar(((offset.x / size.width).coerceIn(0f, 1f) * duracao).toLong())
                        }
                    }
                },
            contentAlignment = Alignment.Center,
        ) {
            // The three bars stack inside the centered Box: the full background, then the buffer,
            // then the progress. The last two are pinned to the start.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(trilha.dp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Color.White.copy(alpha = 0.22f))
            )
            Box(
                Modifier
                    .fillMaxWidth(progressoBuffer.coerceIn(0f, 1f))
                    .height(trilha.dp)
                    .align(Alignment.CenterStart)
                    .clip(RoundedCornerShape(3.dp))
                    .background(Color.White.copy(alpha = 0.3f))
            )
            // The progress bar's color shows whether seeking is allowed.
            Box(
                Modifier
                    .fillMaxWidth(progressoTv.coerceIn(0f, 1f))
                    .height(trilha.dp)
                    .align(Alignment.CenterStart)
                    .clip(RoundedCornerShape(3.dp))
                    .background(if (podeBuscar) Cores.sincronizado else Color.White.copy(alpha = 0.7f))
            )
            // A wrapper as wide as the progress holds the dot aligned to its end, so the dot's
            // right edge sits at the progress point. The size is alca × 2, which is the diameter.
            if (alca > 0f) {
                Box(
                    Modifier
                        .fillMaxWidth(progressoTv.coerceIn(0f, 1f))
                        .align(Alignment.CenterStart)
                ) {
                    Box(
                        Modifier
                            .align(Alignment.CenterEnd)
                            .size((alca * 2).dp)
                            .clip(CircleShape)
                            .background(Cores.sincronizado)
                    )
                }
            }
        }
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            if (slotEsquerdo != null) {
                slotEsquerdo()
                Spacer(Modifier.width(10.dp))
            }
            // While active, the elapsed time shows the previewed position, so a drag or arrow
            // press shows the time that would be sought.
            Text(
                text = comoRelogio(if (ativo) (progressoTv * duracao).toLong() else posicao),
                style = Tipo.miudo.copy(
                    color = Color(0xFFB9BDC4),
                    fontSize = 10.5.sp.tamanhoTv(14.sp),
                ),
            )
            // With the sync label present, the two weighted spacers split the free width equally
            // and center the label. Without it, this one spacer pushes the remaining time to the
            // end.
            Spacer(Modifier.weight(1f))
            if (mostrarSincronia) {
                // The checks run in order, so connection and loading states win over the
                // deviation. At 1500 ms or more the label reads "realinhando". Between 120 and
                // 1500 ms it shows the deviation in milliseconds.
                val textoSinc = when {
                    !conectado -> "reconectando"
                    carregando -> "esperando carregar"
                    sozinho -> "sozinho na sala"
                    abs(desvioSincronia) >= 1500L -> "realinhando"
                    intensidade < 0.08f -> "sincronizado"
                    else -> "alinhando · ${abs(desvioSincronia)} ms"
                }
                Text(
                    text = textoSinc,
                    style = Tipo.miudo.copy(
                        color = corSinc,
                        fontSize = 10.5.sp.tamanhoTv(14.sp),
                    ),
                )
                Spacer(Modifier.weight(1f))
            }
            // The remaining time comes from the actual position, not the preview, and is clamped
            // at zero when the position passes the duration.
            Text(
                text = "−" + comoRelogio((duracao - posicao).coerceAtLeast(0L)),
                style = Tipo.miudo.copy(
                    color = Color(0xFFB9BDC4),
                    fontSize = 10.5.sp.tamanhoTv(14.sp),
                ),
            )
            if (slotDireito != null) {
                Spacer(Modifier.width(8.dp))
                slotDireito()
            }
        }
    }
}
