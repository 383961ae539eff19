/*
 * Draws a single-line text input for forms, with an optional label, a hint, an error message and a
 * password visibility toggle. On each composition the composable reads LocalEhTv. In TV mode it
 * passes its parameters and the animated border color to CampoLinhaTv and stops there. Otherwise
 * it builds a BasicTextField with its own decoration box. A local focus flag drives the border
 * color and width, and every focus change is also forwarded to aoFocar. LocalEhTv defaults to
 * false, so the touch path is used unless a provider higher in the tree sets it.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.launch

/** True quando o app roda em modo TV (controle remoto / D-pad). */
val LocalEhTv = compositionLocalOf { false }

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
        CampoLinhaTv(valor, aoMudar, dica, senha, teclado, centralizado, espacamento, modificador, { focado = it; aoFocar(it) }, limite, corBorda, rotulo, erro)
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
            onValueChange = aoMudar,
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
