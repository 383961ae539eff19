/*
 * Lays out the TV episode panel as a row over a gradient scrim: a fixed 250 dp column with the
 * series title, the episode count and, when needed, a season picker, then a weighted list of the
 * current season's episodes. The caller owns all state: the scroll position in rolagem, the
 * selected season in temporada, and the already filtered daTemporada list. Changing the season
 * therefore only changes the visible episodes once the caller recomputes daTemporada. Each season
 * row and episode row is built by a helper that returns a builder, which is then invoked with the
 * item scope and the index.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Episódios: temporadas + episódios sobre um scrim em gradiente horizontal.
 */
@Composable
fun EpisodiosTvConteudo(
    rolagem: LazyListState,
    daTemporada: List<Episodio>,
    atual: String,
    concluidos: Set<String>,
    porEpisodio: Map<String, ItemHistorico>,
    indiceAtual: Int,
    aoFechar: () -> Unit,
    sempreEscolher: Boolean,
    aoEscolher: (Episodio) -> Unit,
    tituloDaSerie: String,
    episodios: List<Episodio>,
    temporadas: List<Int>,
    temporada: MutableIntState,
) {
    // Scrim: escurece mais à esquerda e clareia em direção à direita
    Row(
        Modifier
            .fillMaxSize()
            .background(
                Brush.horizontalGradient(
                    colorStops = arrayOf(
                        0f to Color.Black.copy(0.96f),
                        0.4f to Color.Black.copy(0.90f),
                        1f to Color.Black.copy(0.78f),
                    ),
                ),
            )
            .padding(start = 48.dp, top = 36.dp, end = 32.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Coluna esquerda: nome da série + nº episódios + temporadas
        Column(
            Modifier.width(250.dp).fillMaxHeight().focusGroup(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The title is capped at two lines and ellipsized, so a long series name stays above
            // the count and the seasons.
            Text(
                tituloDaSerie,
                style = Tipo.titulo.copy(color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.SemiBold),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
            )
            Spacer(Modifier.height(4.dp))
            // This counts distinct ids across every season in episodios, not just daTemporada. For
            // example, ids a, b, a give "2 episódios".
            Text(
                "${episodios.distinctBy { it.id }.size} episódios",
                style = Tipo.miudo.copy(color = Color.White.copy(0.6f), fontSize = 15.sp),
            )

            Spacer(Modifier.height(24.dp))
            // The season picker appears only with two or more seasons. With one season or none,
            // the column ends after the count.
            if (temporadas.size > 1) {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    items(temporadas.size) { EpisodiosTvTemporadaItem(temporadas, temporada)(this, it) }
                }
            }
        }

        Spacer(Modifier.width(28.dp))

        // Lista de episódios
        LazyColumn(
            Modifier
                .weight(1f)
                .fillMaxHeight()
                .focoRestauravel(),
            state = rolagem,
            contentPadding = PaddingValues(top = 4.dp, end = 12.dp, bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // Rows are keyed by episode id so they keep their state when the list changes. Ids
            // must be unique within daTemporada, because Compose lazy lists reject duplicate keys.
            items(daTemporada.size, key = { daTemporada[it].id }) {
                // Each row receives the current episode, the completion and history inputs, the
                // close and choose callbacks, and its own index.
                EpisodiosTvEpisodioItem(daTemporada, atual, concluidos, porEpisodio, indiceAtual, daTemporada, aoFechar, sempreEscolher, aoEscolher)(this, it)
            }
        }
    }
}
