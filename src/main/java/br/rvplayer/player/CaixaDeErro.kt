/*
 * Builds two small Compose pieces for the player screens: an error box that animates in and out
 * with its message, and a text button made for TV remote focus. Both take styling from the shared
 * Tipo and Cores values. The button keeps its own focus flag, set through the focoTv callback, and
 * that flag picks both its background and its text color.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/** Caixa de erro que aparece animada enquanto houver texto. */
@Composable
fun CaixaDeErro(texto: String?, modifier: Modifier = Modifier) {
    // Visibility depends only on texto being non-null, so an empty string still shows an empty
    // box.
    AnimatedVisibility(visible = texto != null, modifier = modifier) {
        // During the exit animation texto is already null, so the fallback lets the box fade out
        // empty.
        Text(
            text = texto ?: "",
            style = Tipo.apoio.copy(color = Cores.erro),
            modifier = Modifier
                .fillMaxWidth()
                .background(Cores.erro.copy(alpha = 0.10f), RoundedCornerShape(10.dp))
                .border(1.dp, Cores.erro.copy(alpha = 0.35f), RoundedCornerShape(10.dp))
                .padding(horizontal = 14.dp, vertical = 11.dp),
        )
    }
}

/** Botão de texto com foco TV. */
@Composable
fun BotaoTexto(texto: String, aoTocar: () -> Unit, habilitado: Boolean = true, modifier: Modifier = Modifier) {
    // The focus flag is local to each button and starts false.
    var foco by remember { mutableStateOf(false) }
    // Modifier order matters: alpha dims the whole button to 0.35 when disabled, clip comes before
    // background so the focus fill has round corners, and padding comes last so only the text is
    // inset.
    Box(
        modifier = modifier
            .heightIn(min = 44.dp)
            .clip(RoundedCornerShape(10.dp))
            .alpha(if (habilitado) 1f else 0.35f)
            .background(if (foco) AcesoTv.fundo else Color.Transparent)
            .focoTv(forma = RoundedCornerShape(10.dp), emFoco = { foco = it })
            .clickable(enabled = habilitado, onClick = aoTocar)
            .padding(horizontal = 12.dp),
        contentAlignment = Alignment.Center,
    ) {
        // When focused, the text switches to AcesoTv.conteudo so it stays readable on the
        // AcesoTv.fundo fill.
        Text(texto, style = Tipo.corpo.copy(
            color = if (foco) AcesoTv.conteudo else Cores.acento,
            fontSize = 14.sp.tamanhoTv(18.sp),
            fontWeight = FontWeight.SemiBold,
        ))
    }
}
