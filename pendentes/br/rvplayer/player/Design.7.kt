/*
 * Shows a TV text field that is never edited in place: the box only displays the value, masked
 * with one bullet per character when secret, or the placeholder when the value is empty. Clicking
 * it sets the local aberto flag, which composes TecladoTv. The keyboard's result goes to
 * onValueChange and closes it, while cancelling only closes it.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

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
    imeAction: Int? = null,
    borderColor: Color = Cores.bordaForte,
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
                .focoTv(shape = shape)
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
            titulo = rotulo ?: placeholder,
            valor = value,
            secreto = isSecret,
            acao = imeAction,
            maiusculas = options.capitalization == KeyboardCapitalization.Characters,
            onResultado = { onValueChange(it); aberto = false },
            onCancelar = { aberto = false },
        )
    }
}
