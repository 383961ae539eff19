/*
 * Builds an on-screen keyboard dialog for remote-driven input. TecladoTv keeps the draft text, the
 * active character set, the shift state and the password reveal as remembered state, shows the
 * draft through Visor and emits one Tecla per character plus a control row. Character keys append
 * to the draft through RascunhoTv.de within the optional length limit. OK hands the current text
 * to aoConfirmar, while sair or dismissing the dialog calls aoCancelar. Visor shows the text,
 * masked when needed, split at the cursor with a blinking bar, and scrolls it in proportion to the
 * cursor position; Tecla is a focusable key whose colors animate with its state.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

/**
 * Each string is one keyboard row, laid out top to bottom; the first character of the first row
 * receives the initial focus.
 */
private val LETRAS = listOf("abcdefghij", "klmnopqrst", "uvwxyz0123", "456789@.-_")
private val SIMBOLOS = listOf(".,;:!?'\"()", "-_/\\|@#$%&", "*+=<>~^`[]")
private val ACENTOS = listOf("áàâãäéèêëí", "ìîïóòôõöúù", "ûüçñýÿªº¿¡")

/**
 * The space key spans three key widths plus the two gaps between them (3 × 52 + 2 × 5 = 166 dp),
 * so it lines up with three ordinary keys.
 */
private val LARGURA_TECLA = 52.dp
private val ALTURA_TECLA = 48.dp
private val VAO = 5.dp
private val LARGURA_VISOR = 556.dp

// Impede que o foco saia da linha pelas bordas indicadas.
private fun Modifier.limiteDaLinha(esquerda: Boolean = false, direita: Boolean = false): Modifier = focusProperties {
    if (esquerda) this.left = FocusRequester.Cancel
    if (direita) this.right = FocusRequester.Cancel
}

/**
 * A null limite means no length cap, and aoConfirmar receives the text as it is when OK is
 * pressed.
 */
@Composable
fun TecladoTv(
    valorInicial: String,
    dica: String,
    senha: Boolean,
    limite: Int?,
    maiusculasIniciais: Boolean,
    aoConfirmar: (String) -> Unit,
    aoCancelar: () -> Unit,
) {
    // All of this state is remembered without keys, so later changes to valorInicial or
    // maiusculasIniciais do not reset the draft or the shift state.
    var rascunho by remember { mutableStateOf(RascunhoTv.de(valorInicial)) }
    var conjunto by remember { mutableStateOf(ConjuntoTv.LETRAS) }
    var maiusculas by remember { mutableStateOf(maiusculasIniciais) }
    var revelada by remember { mutableStateOf(false) }
    val primeira = remember { FocusRequester() }
    // The key lambdas capture this value, so each tap builds the new draft from the text of the
    // latest recomposition.
    val texto = rascunho.texto
    Dialog(onDismissRequest = aoCancelar, properties = DialogProperties(usePlatformDefaultWidth = false)) {
        // Pairs JanelasTv.abriu with JanelasTv.fechou over the time the dialog content stays in
        // composition.
        DisposableEffect(Unit) {
            JanelasTv.abriu()
            onDispose { JanelasTv.fechou() }
        }
        // Every key inside the dialog sees LocalFocoDeAreaTv as null and LocalDentroDeJanelaTv as
        // true.
        CompositionLocalProvider(LocalFocoDeAreaTv provides null, LocalDentroDeJanelaTv provides true) {
            // Runs once after entering composition and focuses the key that holds the primeira
            // requester, which is the first key of the first row.
            LaunchedEffect(Unit) { primeira.requestFocus() }
            Column(
                Modifier.clip(RoundedCornerShape(16.dp)).background(Cores.elevada).padding(24.dp),
                verticalArrangement = Arrangement.spacedBy(VAO),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(dica, style = Tipo.corpo)
                Visor(rascunho, senha && !revelada, limite)
                // Any set other than LETRAS or SIMBOLOS falls back to the accented rows.
                val linhas = when (conjunto) {
                    ConjuntoTv.LETRAS -> LETRAS
                    ConjuntoTv.SIMBOLOS -> SIMBOLOS
                    else -> ACENTOS
                }
                linhas.forEachIndexed { i, linha ->
                    Row(horizontalArrangement = Arrangement.spacedBy(VAO)) {
                        linha.forEachIndexed { j, c ->
                            val letra = if (maiusculas) c.uppercaseChar() else c
                            // Only the first and last keys of each row block sideways focus moves,
                            // so the D-pad cannot leave a row through its ends.
                            val borda = Modifier.limiteDaLinha(esquerda = j == 0, direita = j == linha.lastIndex)
                            Tecla(letra.toString(), if (i == 0 && j == 0) borda.focusRequester(primeira) else borda) {
                                // Appends only while the draft is shorter than limite; with limite
                                // 5 and a 5-character draft, the tap is ignored.
                                if (limite == null || texto.length < limite) rascunho = RascunhoTv.de(texto + letra)
                            }
                        }
                    }
                }
                Row(horizontalArrangement = Arrangement.spacedBy(VAO)) {
                    Tecla("⇧", Modifier.limiteDaLinha(esquerda = true), ativa = maiusculas) { maiusculas = !maiusculas }
                    Tecla(
                        when (conjunto) {
                            ConjuntoTv.LETRAS -> "?#"
                            ConjuntoTv.SIMBOLOS -> "áç"
                            else -> "abc"
                        },
                        destaque = true,
                    ) {
                        // Cycles LETRAS to SIMBOLOS to ACENTOS and back to LETRAS; the label above
                        // names the set this press switches to.
                        conjunto = when (conjunto) {
                            ConjuntoTv.LETRAS -> ConjuntoTv.SIMBOLOS
                            ConjuntoTv.SIMBOLOS -> ConjuntoTv.ACENTOS
                            else -> ConjuntoTv.LETRAS
                        }
                    }
                    Tecla("espaço", largura = LARGURA_TECLA * 3 + VAO * 2) {
                        if (limite == null || texto.length < limite) rascunho = RascunhoTv.de("$texto ")
                    }
                    // Removes the last character of the text; on an empty draft, dropLast returns
                    // an empty string, so nothing fails.
                    Tecla("⌫") { rascunho = RascunhoTv.de(texto.dropLast(1)) }
                    // The reveal toggle exists only for password input, and revelada feeds the
                    // masking flag passed to Visor.
                    if (senha) {
                        Tecla(if (revelada) "ocultar" else "ver", largura = LARGURA_TECLA * 2 + VAO, ativa = revelada) {
                            revelada = !revelada
                        }
                    }
                    Tecla("sair", destaque = true) { aoCancelar() }
                    // OK passes texto even when it is empty and does not close the dialog itself.
                    Tecla("OK", Modifier.limiteDaLinha(direita = true), ativa = true) { aoConfirmar(texto) }
                }
            }
        }
    }
}

@Composable
private fun Visor(tv: RascunhoTv, senha: Boolean, limite: Int?) {
    val texto = tv.texto
    // Masking keeps the length unchanged, so the cursor index points to the same position in
    // mostrado.
    val mostrado = if (senha) "•".repeat(texto.length) else texto

    // Clamping keeps both substring calls in range even if the cursor is past the end of the text.
    val corte = tv.cursor.coerceIn(0, mostrado.length)
    // Rola proporcionalmente à posição do cursor no texto mostrado.
    val rolagem = androidx.compose.foundation.rememberScrollState()
    androidx.compose.runtime.LaunchedEffect(corte, mostrado, rolagem.maxValue) {
        // Example: cursor 5 in a 20-character text gives a fracao of 0.25, so with a maxValue of
        // 400 it scrolls to 100. Keying on maxValue reruns this once layout changes the scroll
        // range.
        val fracao = if (mostrado.isEmpty()) 0f else corte.toFloat() / mostrado.length
        rolagem.scrollTo((rolagem.maxValue * fracao).toInt())
    }

    // Cursor piscando; volta a acender a cada mudança de texto ou posição.
    val aceso = remember { mutableStateOf(true) }
    // A change to corte or mostrado cancels the running loop and starts a new one. The loop itself
    // ends only when the effect is cancelled.
    androidx.compose.runtime.LaunchedEffect(corte, mostrado) {
        aceso.value = true
        while (true) { kotlinx.coroutines.delay(530); aceso.value = !aceso.value }
    }

    Box(
        Modifier.width(LARGURA_VISOR).heightIn(min = 52.dp).clip(RoundedCornerShape(10.dp))
            .background(Cores.fundo).border(1.dp, Cores.linha2, RoundedCornerShape(10.dp)).padding(horizontal = 14.dp, vertical = 12.dp),
        contentAlignment = Alignment.CenterStart,
    ) {
        androidx.compose.foundation.layout.Row(
            Modifier.horizontalScroll(rolagem), verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(mostrado.substring(0, corte), style = Tipo.corpo.copy(fontSize = 20.sp))
            // When off, the bar keeps its 2 dp width and only turns transparent, so the text does
            // not shift while the cursor blinks.
            Box(Modifier.width(2.dp).height(24.dp).background(if (aceso.value) Cores.acento else Color.Transparent))
            Text(mostrado.substring(corte), style = Tipo.corpo.copy(fontSize = 20.sp))
        }
        // Appears once the draft reaches the limit, the same condition under which the key
        // handlers stop appending.
        if (limite != null && texto.length >= limite) {
            Text("limite", Modifier.align(Alignment.CenterEnd), style = Tipo.miudo)
        }
    }
}

/**
 * No ripple is drawn because indication is null; feedback comes only from the animated background
 * and text colors.
 */
@Composable
fun Tecla(
    rotulo: String, modifier: Modifier = Modifier, largura: Dp = LARGURA_TECLA,
    destaque: Boolean = false, ativa: Boolean = false, altura: Dp = ALTURA_TECLA,
    tamanhoFonte: TextUnit = TextUnit.Unspecified,
    aoTocar: () -> Unit,
) {
    val interacao = remember { MutableInteractionSource() }
    val comFoco = remember { mutableStateOf(false) }
    // Foco tem prioridade sobre ativa e destaque; a troca de cor é animada.
    val fundo by animateColorAsState(
        when {
            comFoco.value -> AcesoTv.fundo
            ativa -> Cores.acento
            destaque -> Cores.acento.copy(alpha = 0.28f)
            else -> Cores.elevada
        },
        animationSpec = Movimento.resposta(), label = "fundoTecla",
    )
    val cor by animateColorAsState(
        when {
            comFoco.value -> AcesoTv.conteudo
            // An active key takes the background color for its text, drawn over the accent fill.
            ativa -> Cores.fundo
            else -> Cores.texto
        },
        animationSpec = Movimento.resposta(), label = "corTecla",
    )
    val forma = RoundedCornerShape(9.dp)
    // focoTv reports focus changes through its callback into comFoco, which drives both animated
    // colors.
    val tv = modifier
        .width(largura).height(altura)
        .clip(forma).background(fundo)
        .focoTv(forma = forma) { comFoco.value = it }
        .clickable(interactionSource = interacao, indication = null, onClick = { aoTocar() })
    Box(tv, contentAlignment = Alignment.Center) {
        // A tamanhoFonte left Unspecified falls back to the font size of the body style.
        Text(rotulo, style = Tipo.corpo.copy(color = cor, fontSize = if (tamanhoFonte != TextUnit.Unspecified) tamanhoFonte else Tipo.corpo.fontSize, textAlign = TextAlign.Center))
    }
}
