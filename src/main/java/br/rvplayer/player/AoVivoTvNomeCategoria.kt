/*
 * Draws a category name inside a row. When the category is blocked, a padlock icon and a 7dp gap
 * come before the name. The flag z makes the padlock black and also sets the text color through
 * LocalContentColorTv.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal class AoVivoTvNomeCategoria(private val c: Categoria) {
  @Composable
  operator fun invoke(row: RowScope, z: Boolean) {
    if (c.bloqueada) {
      IconeCadeado(
        cor = if (z) Color.Black else Cores.alinhando,
        modifier = Modifier.size(13.dp)
      )
      Spacer(Modifier.width(7.dp))
    }
    Text(
      text = c.nome,
      overflow = TextOverflow.Ellipsis,
      maxLines = 1,
      style = Tipo.corpo.copy(color = LocalContentColorTv(z), fontSize = 15.sp),
      modifier = row.run { Modifier.weight(1f) }
    )
  }
}
