/*
 * Builds one resumable history entry as a Compose row with two separate click targets. The row
 * body calls aoTocar, and the round menu box calls aoMenu. Each target has its own
 * MutableInteractionSource. Only the row's source drives the press-shrink animation. Both titles
 * use serieNome and fall back to titulo when it is empty.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One "continue watching" row: cover with progress bar, title, caption,
// play icon and menu button.
@Composable
fun LinhaContinuar(
  historico: ItemHistorico,
  aoTocar: () -> Unit,
  aoMenu: () -> Unit,
  /** Tipo mostrado como selo antes da legenda; null omite o selo. */
  tipo: String? = null,
) {
  // This source is passed to the row's clickable below, so pressed becomes true only while the row
  // body itself is pressed.
  val origem = remember { MutableInteractionSource() }
  val pressionado by origem.collectIsPressedAsState()
  // Animates toward 0.98 while pressed and back to 1 on release. The row's indication is null, so
  // this shrink is the row's only press feedback.
  val escala by animateFloatAsState(
    targetValue = if (pressionado) 0.98f else 1f,
    animationSpec = Movimento.toque(),
    label = "escalaContinuar",
  )
  // Scale and clip come before background, so the surface colour is drawn in the shrunk, rounded
  // shape. Padding comes after clickable, so the padded area is still part of the tap target.
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .scale(escala)
      .clip(RoundedCornerShape(10.dp))
      .background(Cores.superficie)
      .focoTv()
      .clickable(
        interactionSource = origem,
        indication = null,
        onClick = aoTocar,
      )
      .padding(start = 10.dp, top = 10.dp, end = 2.dp, bottom = 10.dp),
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // Cena (16:9) + barra de progresso.
    Box(
      modifier = Modifier
        .width(104.dp)
        .aspectRatio(16f / 9f)
        .clip(RoundedCornerShape(6.dp))
        .background(Cores.elevada),
    ) {
      val porChave = LocalCatalogoPorChave.current
      val capas = lembrarCapasDe(historico)
      // Receives the covers from lembrarCapasDe plus a text title to go with them.
      ImagemDeitada(
        fontes = capas,
        titulo = historico.serieNome.ifEmpty { historico.titulo },
        modifier = Modifier.fillMaxSize(),
      )
      // The bar spans the fraction progresso of the 104dp cover width. For example, progresso 0.25
      // gives about 26dp, and 1 fills the whole bottom edge.
      Box(
        modifier = Modifier
          .align(Alignment.BottomStart)
          .fillMaxWidth(historico.progresso)
          .height(3.dp)
          .background(Cores.acento),
      )
    }
    Spacer(Modifier.width(13.dp))
    // weight(1f) gives the text column only the width left after the cover, spacer, icon and menu
    // box. A long title is then cut with an ellipsis instead of pushing those items out.
    Column(modifier = Modifier.weight(1f)) {
      val titulo = historico.serieNome.ifEmpty { historico.titulo }
      Text(
        text = titulo,
        style = Tipo.corpo.copy(
          fontSize = 13.sp.tamanhoTv(18.sp),
          fontWeight = FontWeight.Medium,
        ),
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
      )
      Spacer(Modifier.height(3.dp))
      // Selo de tipo quando há, seguido da legenda.
      Row(verticalAlignment = Alignment.CenterVertically) {
        // When tipo is null, neither the badge nor its 6dp spacer is added, so the caption starts
        // at the column's left edge.
        if (tipo != null) {
          SeloDeTipo(rotulo = tipo)
          Spacer(Modifier.width(6.dp))
        }
        Text(
          text = legendaDoContinuar(historico),
          style = Tipo.miudo.copy(fontSize = 11.sp.tamanhoTv(14.sp)),
          maxLines = 1,
          overflow = TextOverflow.Ellipsis,
        )
      }
    }
    IconePlay(
      modifier = Modifier.size(18.dp),
      color = Cores.acento,
    )
    // Botão ⋮ de menu.
    val origemMenu = remember { MutableInteractionSource() }
    // The menu box uses origemMenu rather than origem. Pressing it therefore leaves pressionado
    // false, and the row does not shrink.
    Box(
      modifier = Modifier
        .size(alvoTv(38.dp))
        .clip(CircleShape)
        .focoTv(forma = CircleShape)
        .clickable(
          interactionSource = origemMenu,
          indication = null,
          onClick = aoMenu,
        ),
      contentAlignment = Alignment.Center,
    ) {
      IconeMaisAcoes(modifier = Modifier.size(16.dp))
    }
  }
}
