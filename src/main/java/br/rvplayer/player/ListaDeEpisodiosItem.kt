/*
 * Draws one episode row of a lazy list from items[index], with a number label, an optional title,
 * an optional duration, a progress indicator and a check mark for watched episodes. The episode
 * whose id equals atual is the active row: it is tinted and ignores clicks, while the other rows
 * pass their episode to aoEscolher. Watched state and progress are both looked up under the key
 * "series:" plus the episode id, in concluidos and porEpisodio.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class ListaDeEpisodiosItem(
  private val items: List<Episodio>,
  private val atual: String,
  private val concluidos: Set<String>,
  private val aoEscolher: (Episodio) -> Unit,
  private val historicoCarregado: Boolean,
  private val porEpisodio: Map<String, ItemHistorico>,
) {
  @Composable
  operator fun invoke(
    lazyItemScope: LazyItemScope,
    index: Int,
  ) {
    val ep = items[index]
    val ativo: Boolean = ep.id == atual
    // Completed entries carry a series: prefix, so an episode with id 7 counts as watched only if
    // concluidos holds "series:7".
    val visto: Boolean =
      concluidos.contains("series:${ep.id}")
    val linha: Modifier =
      Modifier.fillMaxWidth()
        .clip(RoundedCornerShape(8.dp))
        .background(if (ativo) Cores.sincronizado.copy(alpha = 0.14f) else Color.Transparent)
        .focoTv()
    // O episódio em reprodução não é escolhido de novo.
    val epSelecionado: () -> Unit =
      remember(ativo, aoEscolher, ep) {
        { if (!ativo) aoEscolher(ep) }
      }
    Row(
      linha.clickable(onClick = epSelecionado)
        .padding(
          horizontal = 10.dp,
          vertical = 10.dp),
      verticalAlignment = Alignment.CenterVertically,
    ) {
      Column(
        Modifier.weight(1.0f),
      ) {
        // The active colour wins over the watched colour, so an active episode that is already
        // watched still shows the highlight, not dimmed white.
        Text(
          rotuloCurtoDeEpisodio(ep.numero),
          maxLines = 1,
          style = Tipo.corpo.copy(color = if (ativo)
            Cores.sincronizado
          else if (visto) Color.White.copy(alpha = 0.45f) else Color.White, fontSize = 12.5.sp.tamanhoTv(18.sp), fontWeight = FontWeight.Medium, lineHeight = 16.sp.tamanhoTv(20.sp)),
        )
        val titulo: String? = tituloUtilDeEpisodio(ep.titulo, ep.numero)
        if (titulo != null) {
          Text(titulo, Modifier.padding(top = 2.dp), overflow = TextOverflow.Ellipsis, maxLines = 2, style = Tipo.miudo.copy(color = Color.White.copy(
            alpha = 0.55f,
          ), fontSize = 10.5.sp.tamanhoTv(14.sp), lineHeight = 14.sp.tamanhoTv(20.sp)))
        }
        val duracao: String? = ep.duracao
        if (duracao != null) {
          Text(
            duracao,
            style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.4f), fontSize = 10.sp.tamanhoTv(14.sp)),
          )
        }
        // Before the history has loaded, only episodes that already have an entry show a progress
        // indicator. After loading, every row shows one, possibly with a null entry.
        if (historicoCarregado || porEpisodio["series:${ep.id}"] != null) {
          IndicadorProgresso(
            porEpisodio["series:${ep.id}"],
            Modifier.padding(top = 5.dp),
            true,
          )
        }
      }
      // The check mark is left off the active row, which already stands out by colour.
      if (visto && !ativo) {
        IconeCheck(
          Modifier.size(13.dp),
          Color.White.copy(alpha = 0.45f),
        )
      }
    }
  }
}
