/*
 * Draws a single-line search field whose look and input path depend on whether the app runs on a
 * TV, read from LocalEhTv. On touch devices the text is typed into a BasicTextField, focus
 * animates the border, icon colour and scale, and a trailing button swaps between clear, voice
 * search or nothing. On TV the field is a focusable, clickable row that only displays the text and
 * opens TecladoTv, whose confirm callback writes the new text and then fires the search. Both
 * variants share BotaoDaBusca for their round action buttons, and the caller owns the text through
 * valor and aoMudar.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * The default aoLimpar clears by sending an empty string through aoMudar, so a caller that passes
 * only aoMudar still gets a working clear button.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun CampoDeBusca(
    valor: String,
    aoMudar: (String) -> Unit,
    dica: String,
    modifier: Modifier = Modifier,
    conteudoVazio: (@Composable () -> Unit)? = null,
    aoMudarFoco: (Boolean) -> Unit = {},
    aoConfirmar: () -> Unit = {},
    aoLimpar: () -> Unit = { aoMudar("") },
    aoMicrofone: (() -> Unit)? = null,
    compacta: Boolean = false,
) {
    // Na TV, o campo tem uma versão própria.
    if (LocalEhTv.current) {
        CampoDeBuscaTv(
            valor = valor,
            aoMudar = aoMudar,
            dica = dica,
            modifier = modifier,
            conteudoVazio = conteudoVazio,
            aoMudarFoco = aoMudarFoco,
            aoConfirmar = aoConfirmar,
            aoLimpar = aoLimpar,
            aoMicrofone = aoMicrofone,
        )
        // Returning here means none of the state, effects or animations below are created on TV.
        return
    }

    var temFoco by remember { mutableStateOf(false) }
    val gerenciadorFoco = LocalFocusManager.current
    val tecladoAberto = WindowInsets.isImeVisible
    // O foco só é liberado ao fechar o teclado se ele chegou a ficar visível
    // durante esta edição.
    var tecladoJaAbriu by remember { mutableStateOf(false) }
    // The effect restarts whenever either key changes. Trace: tap gives temFoco true and, once the
    // keyboard shows, tecladoJaAbriu true; the user then hides the keyboard with Back, so the
    // second branch resets the flag and clears focus, which reaches aoMudarFoco(false) through
    // onFocusChanged. Without the flag, the moment between gaining focus and the keyboard
    // appearing (focused, keyboard still hidden) would drop focus at once.
    LaunchedEffect(tecladoAberto, temFoco) {
        if (tecladoAberto && temFoco) tecladoJaAbriu = true
        if (!tecladoAberto && tecladoJaAbriu) {
            tecladoJaAbriu = false
            if (temFoco) gerenciadorFoco.clearFocus()
        }
    }
    // All four animations share Movimento.resposta(), so border colour, thickness, icon colour and
    // scale change together on focus.
    val bordaCor by animateColorAsState(
        if (temFoco) Cores.acento else Cores.linha,
        animationSpec = Movimento.resposta(),
        label = "bordaBusca",
    )
    val espessura by animateDpAsState(
        if (temFoco) 1.5.dp else 1.dp,
        animationSpec = Movimento.resposta(),
        label = "espessuraBusca",
    )
    val lupaCor by animateColorAsState(
        if (temFoco || valor.isNotEmpty()) Cores.acento else Cores.fraco,
        animationSpec = Movimento.resposta(),
        label = "lupa",
    )
    // When focused the whole field grows by 1.2 percent, for example a 300dp wide field is drawn
    // about 303.6dp wide.
    val escala by animateFloatAsState(
        targetValue = if (temFoco) 1.012f else 1f,
        animationSpec = Movimento.resposta(),
        label = "escalaBusca",
    )
    val forma = RoundedCornerShape(26.dp)
    // scale comes before background and border so both grow with the content. The padding comes
    // after the border, so it sits inside the outline. The end padding is small because the
    // trailing button box already brings its own space.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .scale(escala)
            .heightIn(min = if (compacta) 40.dp else 48.dp)
            .background(Cores.superficie, forma)
            .border(espessura, bordaCor, forma)
            .padding(
                start = if (compacta) 12.dp else 14.dp,
                end = if (compacta) 2.dp else 4.dp,
            ),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The magnifier stays in the accent colour while there is text, even after focus is lost.
        IconeLupa(Modifier.size(if (compacta) 16.dp else 19.dp), lupaCor)
        Spacer(Modifier.width(if (compacta) 8.dp else 10.dp))
        Box(Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
            BasicTextField(
                value = valor,
                onValueChange = aoMudar,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = if (compacta) 9.dp else 12.dp)
                    .onFocusChanged { estado ->
                        temFoco = estado.isFocused
                        aoMudarFoco(estado.isFocused)
                    },
                textStyle = Tipo.corpo,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { aoConfirmar() }),
                singleLine = true,
                cursorBrush = SolidColor(Cores.acento),
                decorationBox = { campo ->
                    if (valor.isEmpty() && conteudoVazio == null) {
                        // The hint is drawn only when the field is empty and the caller gave no
                        // custom empty content. campo() is called after it, so the cursor and
                        // typed text are laid over the hint.
                        Text(
                            text = dica,
                            style = Tipo.corpo,
                            color = Cores.apagado,
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                    }
                    campo()
                },
            )
            // Custom empty content is placed in the same Box after the text field, so it overlays
            // the field at its start instead of sitting beside it.
            if (valor.isEmpty() && conteudoVazio != null) conteudoVazio()
        }
        // Text takes priority over the microphone: with valor "ab" and a voice handler present,
        // the button is LIMPAR, and the microphone returns only once the text is empty again.
        val acao = when {
            valor.isNotEmpty() -> AcaoDaBusca.LIMPAR
            aoMicrofone != null -> AcaoDaBusca.MICROFONE
            else -> AcaoDaBusca.NADA
        }
        // The incoming icon fades in and grows from 70 percent on the resposta timing, while the
        // outgoing one fades and shrinks to 70 percent on the toque timing.
        AnimatedContent(
            targetState = acao,
            transitionSpec = {
                (fadeIn(Movimento.resposta()) + scaleIn(Movimento.resposta(), 0.7f)) togetherWith
                    (fadeOut(Movimento.toque()) + scaleOut(Movimento.toque(), 0.7f))
            },
            label = "acaoDaBusca",
        ) { estado ->
            val iconeAcao = if (compacta) 14.dp else 16.dp
            val caixaAcao = if (compacta) 34.dp else 38.dp
            when (estado) {
                AcaoDaBusca.LIMPAR -> BotaoDaBusca("Limpar a busca", aoLimpar, caixaAcao) {
                    IconeFechar(Modifier.size(iconeAcao), Cores.apagado)
                }
                // The fallback no-op covers the outgoing MICROFONE content, which AnimatedContent
                // can still compose during its exit after aoMicrofone has become null.
                AcaoDaBusca.MICROFONE -> BotaoDaBusca("Buscar por voz", aoMicrofone ?: {}, caixaAcao) {
                    IconeMicrofone(Modifier.size(iconeAcao))
                }
                // Showing nothing still runs the exit animation of the previous button.
                AcaoDaBusca.NADA -> {}
            }
        }
    }
}

/**
 * Nothing is typed into this row: a click only sets tecladoVisivel, and text reaches the caller
 * solely through TecladoTv's confirm callback.
 */
@Composable
private fun CampoDeBuscaTv(
    valor: String,
    aoMudar: (String) -> Unit,
    dica: String,
    modifier: Modifier,
    conteudoVazio: (@Composable () -> Unit)?,
    aoMudarFoco: (Boolean) -> Unit,
    aoConfirmar: () -> Unit,
    aoLimpar: () -> Unit,
    aoMicrofone: (() -> Unit)?,
) {
    var tecladoVisivel by remember { mutableStateOf(false) }
    var focado by remember { mutableStateOf(false) }
    val forma = RoundedCornerShape(28.dp)
    val fundo by animateColorAsState(
        if (focado) AcesoTv.fundo else Cores.superficie,
        animationSpec = Movimento.resposta(),
        label = "fundoBuscaTv",
    )
    // Focus wins over every other case, so a focused empty field uses the TV focus colour, not the
    // faded hint colour.
    val conteudo = when {
        focado -> AcesoTv.conteudo
        valor.isEmpty() -> Cores.apagado
        else -> Cores.texto
    }
    // Both the row and the buttons pass indication = null, so there is no ripple; focused is
    // updated only through the emFoco callback given to focoTv.
    val origens = remember { MutableInteractionSource() }

    Row(modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Row(
            modifier = Modifier
                .weight(1f)
                .heightIn(min = 56.dp)
                .background(fundo, forma)
                .onFocusChanged { aoMudarFoco(it.isFocused) }
                .semantics { contentDescription = dica }
                .focoTv(forma = forma, emFoco = { focado = it })
                .clickable(
                    interactionSource = origens,
                    indication = null,
                    onClick = { tecladoVisivel = true },
                )
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconeLupa(
                Modifier.size(20.dp),
                when {
                    focado -> AcesoTv.conteudo
                    valor.isNotEmpty() -> Cores.acento
                    else -> Cores.fraco
                },
            )
            Spacer(Modifier.width(12.dp))
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.CenterStart) {
                // The same Text shows either the hint or the current value, styled with the colour
                // chosen above.
                Text(
                    text = if (valor.isEmpty() && conteudoVazio == null) dica else valor,
                    style = Tipo.corpo.copy(color = conteudo),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                if (valor.isEmpty() && conteudoVazio != null) conteudoVazio()
            }
        }
        // Unlike the touch version, the clear and voice buttons are independent here, so with text
        // and a voice handler both appear side by side.
        if (valor.isNotEmpty()) {
            Spacer(Modifier.width(12.dp))
            // BotaoTv (BaseTv.kt) is not in the build yet: the round button of the phone field
            // serves the TV too, with the spoken name in its semantics.
            BotaoDaBusca("Limpar a busca", aoLimpar, 48.dp) { IconeFechar(Modifier.size(18.dp), Cores.texto) }
        }
        if (aoMicrofone != null) {
            Spacer(Modifier.width(12.dp))
            BotaoDaBusca("Buscar por voz", aoMicrofone, 48.dp) { IconeMicrofone(Modifier.size(18.dp), Cores.texto) }
        }
    }

    // The sixth argument applies the text, hides the keyboard and then confirms. That order lets
    // aoConfirmar run after aoMudar has passed on the new value. The seventh only hides the
    // keyboard and leaves valor unchanged.
    if (tecladoVisivel) {
        TecladoTv(
            valor,
            dica,
            false,
            null,
            false,
            { texto ->
                aoMudar(texto)
                tecladoVisivel = false
                aoConfirmar()
            },
            { tecladoVisivel = false },
        )
    }
}

/**
 * Draws a round, focusable action button with no ripple; descricao is the spoken name given in its
 * semantics.
 */
@Composable
private fun BotaoDaBusca(
    descricao: String,
    aoClicar: () -> Unit,
    tamanho: Dp,
    conteudo: @Composable () -> Unit,
) {
    // Remembered so the same interaction source lasts across recompositions of the button.
    val origens = remember { MutableInteractionSource() }
    Box(
        modifier = Modifier
            .size(alvoTv(tamanho))
            .clip(CircleShape)
            .semantics { contentDescription = descricao }
            .focoTv(forma = CircleShape)
            .clickable(interactionSource = origens, indication = null, onClick = aoClicar),
        contentAlignment = Alignment.Center,
    ) { conteudo() }
}
