/*
 * Renders a tappable row for a NoAr item: a small line built from its start value, a one-line
 * title cut with an ellipsis, and a round accent badge holding a play icon, with clicks anywhere
 * on the row forwarded to onClick. A separate private helper routes a click among a selection
 * callback, a flag-gated second callback and onClick, reading both states once at the start.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Click on the channel sheet: a selected programme goes to onSelect when there is one,
// otherwise the flag decides whether onDoubleClick runs; onClick always closes.
private fun folhaClick(onClick: () -> Unit, selected: MutableState<NoAr?>, onSelect: ((NoAr) -> Unit)?, onDoubleClick: () -> Unit, flag: MutableState<Boolean>) {
    val folhaSelected = selected.value
    val folhaFlagSecond = flag.value
    // Returning here skips the flag check, so onDoubleClick never runs while a selection exists
    // and onSelect is given; a selection with a null onSelect falls through to the flag.
    if (folhaSelected != null && onSelect != null) { onSelect(folhaSelected); onClick(); return }
    if (folhaFlagSecond) onDoubleClick()
    onClick()
}

@Composable
fun LinhaDoArquivo(ar: NoAr, onClick: () -> Unit) {
    // Passing null as the indication draws no ripple on press, and the remembered interaction
    // source keeps one instance across recompositions.
    Row(Modifier.fillMaxWidth().focoTv().clickable(remember { MutableInteractionSource() }, null, onClick = onClick).padding(vertical = 9.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(quandoPassou(ar.inicio), style = Tipo.miudo)
            Text(ar.titulo, maxLines = 1, overflow = TextOverflow.Ellipsis, style = Tipo.corpo.copy(fontSize = 14.sp.tamanhoTv(17.sp)))
        }
        Spacer(Modifier.width(10.dp))
        // The badge is the accent color at 16% alpha, with the icon in the full accent color on
        // top.
        Box(Modifier.size(32.dp).clip(CircleShape).background(Cores.acento.copy(alpha = 0.16f)), contentAlignment = Alignment.Center) {
            IconePlay(Modifier.size(13.dp), Cores.acento)
        }
    }
}
