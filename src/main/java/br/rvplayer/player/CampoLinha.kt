/*
 * Draws a single-line text input for forms, with an optional label, a hint, an error message and a
 * password visibility toggle. On each composition the composable reads LocalEhTv. In TV mode it
 * passes its parameters and the animated border color to CampoLinhaTv and stops there. Otherwise
 * it builds a BasicTextField with its own decoration box. A local focus flag drives the border
 * color and width, and every focus change is also forwarded to aoFocar. LocalEhTv defaults to
 * false, so the touch path is used unless a provider higher in the tree sets it.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.relocation.BringIntoViewRequester
import androidx.compose.foundation.relocation.bringIntoViewRequester
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** Campo de texto com rótulo e erro opcionais. Em TV o campo é delegado a CampoLinhaTv. */
@Composable
fun CampoLinha(
    valor: String,
    aoMudar: (String) -> Unit,
    dica: String,
    senha: Boolean = false,
    teclado: KeyboardOptions = KeyboardOptions.Default,
    centralizado: Boolean = false,
    espacamento: TextUnit = 0.sp,
    modificador: Modifier = Modifier,
    aoFocar: (Boolean) -> Unit = {},
    limite: Int? = null,
    acoes: KeyboardActions = KeyboardActions.Default,
    rotulo: String? = null,
    erro: String? = null,
    habilitado: Boolean = true
) {
    // Remembered so the text field keeps the same interaction source across recompositions.
    val source = remember { MutableInteractionSource() }
    // Foco acende a borda; erro pinta a borda com a cor de erro.
    var focado by remember { mutableStateOf(false) }
    // The error color takes precedence over focus: a focused field that has an error still
    // animates to Cores.erro, and Cores.linha2 is used only when there is neither an error nor
    // focus.
    val corBorda by animateColorAsState(
        if (erro != null) Cores.erro else if (focado) Cores.acento else Cores.linha2,
        animationSpec = Movimento.resposta(),
        label = "borda"
    )
    // The border is 1dp only when the field is unfocused and has no error; focus or an error makes
    // it 1.5dp.
    val peso: Dp = if (!focado && erro == null) 1.dp else 1.5.dp
    // Em TV o campo é delegado a CampoLinhaTv.
    if (LocalEhTv.current) {
        // The focus lambda updates the local focado before calling aoFocar, so corBorda keeps
        // following focus on the TV path too.
        CampoLinhaTv(valor, { if (habilitado) aoMudar(it) }, dica, senha, teclado, centralizado, espacamento, modificador.alpha(if (habilitado) 1f else 0.5f), { focado = it; aoFocar(it) }, limite, corBorda, rotulo, erro)
        // Because of this early return, the password toggle, bring-into-view requester and
        // coroutine scope below are created only on the touch path.
        return
    }
    // Starts false, so a password field begins masked; it is toggled only by the eye button
    // further down.
    var mostrarSenha by remember { mutableStateOf(false) }
    val trazerVisao = remember { BringIntoViewRequester() }
    val scope = rememberCoroutineScope()
    // A disabled field is faded to half opacity here, and BasicTextField also receives enabled =
    // false.
    Column(modificador.fillMaxWidth().alpha(if (habilitado) 1f else 0.5f)) {
        RotuloDoCampo(rotulo)
        BasicTextField(
            value = valor,
            onValueChange = { if (limite == null || it.length <= limite) aoMudar(it) },
            modifier = Modifier.fillMaxWidth()
                .bringIntoViewRequester(trazerVisao)
                .onFocusChanged {
                    // The callback runs on both focus gain and loss, which keeps the border state
                    // in sync in both directions.
                    focado = it.isFocused
                    aoFocar(it.isFocused)
                    // Rola o campo para a área visível quando ganha foco.
                    if (it.isFocused) scope.launch { trazerVisao.bringIntoView() }
                },
            enabled = habilitado,
            textStyle = Tipo.corpo.copy(letterSpacing = espacamento, textAlign = if (centralizado) TextAlign.Center else TextAlign.Start),
            keyboardOptions = teclado,
            keyboardActions = acoes,
            singleLine = true,
            visualTransformation = if (senha && !mostrarSenha) PasswordVisualTransformation() else VisualTransformation.None,
            interactionSource = source,
            cursorBrush = SolidColor(Cores.acento),
            decorationBox = { inner ->
                Row(
                    modifier = Modifier.fillMaxWidth()
                        .heightIn(min = 52.dp)
                        .background(Cores.superficie, RoundedCornerShape(12.dp))
                        .border(peso, corBorda, RoundedCornerShape(12.dp))
                        .padding(start = 14.dp, end = if (senha) 4.dp else 14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The weight gives the text area whatever width the row has left after the
                    // optional 44dp eye button.
                    Box(modifier = Modifier.weight(1f).padding(vertical = 14.dp),
                        contentAlignment = if (centralizado) Alignment.Center else Alignment.CenterStart) {
                        // The Box stacks its children, so the hint sits under the inner field and
                        // is drawn only while the value is empty.
                        if (valor.length == 0) {
                            Text(dica, maxLines = 1, style = (Tipo.corpo ).copy(color = Cores.apagado, letterSpacing = espacamento))
                        }
                        inner()
                    }
                    // When this button is shown, the row's end padding drops from 14dp to 4dp, so
                    // the 44dp button reaches close to the border.
                    if (senha) {
                        // A 22dp corner radius is half of 44dp, so the clickable area and its
                        // ripple are clipped to a circle.
                        Box(
                            modifier = Modifier.size(44.dp).clip(RoundedCornerShape(22.dp))
                                .clickable { mostrarSenha = !mostrarSenha }
                                .semantics { contentDescription = if (mostrarSenha) "Ocultar senha" else "Mostrar senha" },
                            contentAlignment = Alignment.Center) {
                            // The current visibility flag is passed in, so the icon reflects
                            // whether the text is shown or masked.
                            IconeOlho(Modifier.size(20.dp), Cores.fraco, mostrarSenha)
                        }
                    }
                }
            }
        )
        // The error is passed along as is, including null, below the input row.
        ErroDoCampo(erro)
    }
}

/*
 * Shared Compose pieces for form fields, loading states and back navigation, built on the app's
 * Tipo and Cores styles. Fields get a label above and an animated error line below. Carregando
 * puts a spinner beside a text line. BotaoVoltar wraps a back icon in a round, focusable,
 * clickable box.
 */
/** Rótulo ACIMA do campo; sem texto, nada é desenhado. */
@Composable
private fun RotuloDoCampo(texto: String?) {
    // The early return emits nothing for a null label, so it takes no space. An empty string still
    // emits a padded Text.
    texto ?: return
    Text(
        texto,
        style = Tipo.miudo.copy(
            color = Cores.fraco,
            fontSize = 12.5.sp.tamanhoTv(15.sp),
            fontWeight = FontWeight.Medium
        ),
        modifier = Modifier.padding(start = 2.dp, bottom = 7.dp)
    )
}

/** Erro abaixo do campo, mostrado e escondido com `AnimatedVisibility`. */
@Composable
private fun ErroDoCampo(erro: String?) {
    // Visibility follows erro != null. When the error is cleared, the content recomposes with the
    // "" fallback, so the exit animation fades an empty line.
    AnimatedVisibility(visible = erro != null) {
        Text(
            erro ?: "",
            style = Tipo.miudo.copy(color = Cores.erro, fontSize = 12.sp.tamanhoTv(14.sp)),
            modifier = Modifier.padding(start = 2.dp, top = 6.dp)
        )
    }
}

/** Linha "carregando" genérica: ícone girando + texto. */
@Composable
fun Carregando(texto: String, modifier: Modifier = Modifier) {
    Row(modifier, verticalAlignment = Alignment.CenterVertically) {
        // The spinner has a fixed 18.dp size and a 10.dp gap before the text.
        Girando(modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(10.dp))
        Text(texto, style = Tipo.apoio)
    }
}

// ────────────────────────────── BOTÃO VOLTAR ──────────────────────────────

/** Botão Voltar: círculo com foco de TV, esmaecido quando desabilitado. */
@Composable
fun BotaoVoltar(aoVoltar: () -> Unit, habilitado: Boolean = true, modifier: Modifier = Modifier) {
    // A 22.dp corner on a 44.dp box makes a full circle. When disabled, the button is dimmed to
    // 0.35 alpha and clickable ignores presses. The semantics line gives the icon-only button its
    // spoken label "Voltar".
    Box(
        modifier
            .size(alvoTv(44.dp))
            .clip(RoundedCornerShape(22.dp))
            .alpha(if (habilitado) 1f else 0.35f)
            .focoTv(forma = RoundedCornerShape(22.dp))
            .clickable(enabled = habilitado, onClick = aoVoltar)
            .semantics { contentDescription = "Voltar" },
        contentAlignment = Alignment.Center
    ) { IconeVoltar(Modifier.size(22.dp), Cores.texto) }
}

/*
 * Shows a TV text field that is never edited in place: the box only displays the value, masked
 * with one bullet per character when secret, or the placeholder when the value is empty. Clicking
 * it sets the local aberto flag, which composes TecladoTv. The keyboard's result goes to
 * onValueChange and closes it, while cancelling only closes it.
 */
// Single-line TV text field: shows the placeholder or the (optionally masked) value and
// opens the on-screen keyboard when clicked.
@Composable
private fun CampoLinhaTv(
    value: String,
    onValueChange: (String) -> Unit,
    placeholder: String,
    isSecret: Boolean = false,
    options: KeyboardOptions = KeyboardOptions.Default,
    centered: Boolean = false,
    textSize: TextUnit = 17.sp,
    modifier: Modifier = Modifier,
    onFocusChange: (Boolean) -> Unit = {},
    limite: Int? = null,
    borderColor: Color = Cores.linha2,
    rotulo: String? = null,
    erro: String? = null,
) {
    // Remembered local flag that is true only while the keyboard is shown, so a recomposition does
    // not close it.
    var aberto by remember { mutableStateOf(false) }
    val shape = RoundedCornerShape(12.dp)
    // For example, a secret "abc" shows as "•••", while an empty secret value still shows the
    // readable placeholder.
    val mostrado = if (value.isEmpty()) placeholder else if (isSecret) "•".repeat(value.length) else value
    Column(modifier = modifier.fillMaxWidth()) {
        RotuloDoCampo(rotulo)
        // The caller's modifier sizes the outer Column, not this clickable box, and the
        // accessibility description falls back to the placeholder when there is no rotulo.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .onFocusChanged { onFocusChange(it.isFocused) }
                .semantics {
                    contentDescription = rotulo ?: placeholder
                }
                .focoTv(forma = shape)
                .clickable { aberto = true }
                .heightIn(min = 56.dp)
                .background(Cores.superficie, shape)
                .border(1.dp, borderColor, shape)
                .padding(horizontal = 16.dp, vertical = 12.dp),
            contentAlignment = if (centered) Alignment.Center else Alignment.CenterStart,
        ) {
            Text(
                text = mostrado,
                maxLines = 1,
                style = Tipo.corpo.copy(
                    color = if (value.isEmpty()) Cores.apagado else Cores.texto,
                    letterSpacing = textSize,
                    textAlign = if (centered) TextAlign.Center else TextAlign.Start,
                ),
            )
        }
        ErroDoCampo(erro)
    }
    // The keyboard is composed only while aberto is true. Its title uses the same
    // rotulo-or-placeholder fallback, and uppercase is forced only for
    // KeyboardCapitalization.Characters. The new text appears only if the caller passes it back
    // through value.
    if (aberto) {
        TecladoTv(
            dica = rotulo ?: placeholder,
            valorInicial = value,
            senha = isSecret,
            limite = limite,
            maiusculasIniciais = options.capitalization == KeyboardCapitalization.Characters,
            aoConfirmar = { onValueChange(it); aberto = false },
            aoCancelar = { aberto = false },
        )
    }
}
