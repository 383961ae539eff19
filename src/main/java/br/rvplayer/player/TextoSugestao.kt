/*
 * Shows one suggested name as lowercase text on a single line, cut with an ellipsis, using the
 * body style at 14 sp with a color that depends on selection.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

/** Nome sugerido em minúsculas, uma linha, com reticência. */
@Composable
private fun RowScope.TextoSugestao(nome: String, selecionado: Boolean) {
    // The lowercased name matches what SugestaoBusca puts into the search field when the
    // suggestion is chosen.
    Text(
        text = nome.lowercase(),
        style = Tipo.corpo.copy(fontSize = 14.sp, color = LocalContentColorTv(selecionado)),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
