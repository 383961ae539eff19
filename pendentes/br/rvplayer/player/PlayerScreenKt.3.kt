/*
 * Shows a series' episodes one season at a time. A row of season chips, shown only when there is
 * more than one season, sets the season whose episodes fill the vertical list below. The chosen
 * season is local Compose state and resets when the episode list or the current id changes. Each
 * row looks up its completion and progress under the key "series:<episode id>", and tapping a row
 * passes that episode to onPlay.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The only state it keeps is the chosen season and each chip's focus flag. It only reads the lists
 * and set it is given.
 */
@Composable
private fun ListaDeEpisodios(
    episodios: List<Episodio>,
    atualId: String?,
    concluidos: Set<String>,
    historico: List<ItemHistorico>,
    favorito: Boolean,
    onPlay: (Episodio) -> Unit,
) {
    // If two entries share a chave, the last one wins. Rows look this up by "series:<episode id>".
    val progressoPorId = remember(historico) { historico.associateBy { it.chave } }
    // Seasons are deduplicated and sorted, so episodes in seasons 2, 1, 2, 3 give chips 1, 2, 3.
    val temporadas = remember(episodios) {
        episodios.map { it.temporada }.distinct().sorted()
    }
    // Starts on the season of the current episode, else on the first season.
    var temporadaSelecionada by remember(episodios, atualId) {
        // With no episodes, temporadas is empty and the selection falls back to 1. No chips show,
        // and the list is empty.
        mutableStateOf(
            episodios.firstOrNull { it.id == atualId }?.temporada
                ?: temporadas.firstOrNull() ?: 1,
        )
    }
    // distinctBy keeps the first episode with each id, because LazyColumn does not allow two items
    // with the same key.
    val doTemporada = remember(episodios, temporadaSelecionada) {
        episodios.filter { it.temporada == temporadaSelecionada }.distinctBy { it.id }
    }
    Column {
        Text(
            "Episódios",
            style = Tipo.corpo.copy(fontSize = 15.sp.tamanhoTv(18.sp), color = Color.White, fontWeight = FontWeight.SemiBold),
        )
        // With only one season there is nothing to switch, so the chips are hidden.
        if (temporadas.size > 1) {
            Spacer(Modifier.height(12.dp))
            LazyRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                items(temporadas) { t ->
                    val sel = t == temporadaSelecionada
                    // Each chip keeps its own focus flag. A chip is highlighted when it is either
                    // selected or focused.
                    var focado by remember { mutableStateOf(false) }
                    val destacado = sel || focado
                    // onFocusChanged sits before focusable so that it sees this chip's focus
                    // changes.
                    Box(
                        modifier = Modifier
                            .onFocusChanged { focado = it.isFocused }
                            .clip(RoundedCornerShape(4.dp))
                            .background(if (destacado) Color(0xFFE7E5E4) else Color(0xFF1F1D1C))
                            .focusable()
                            .clickable { temporadaSelecionada = t }
                            .padding(horizontal = 14.dp, vertical = 8.dp),
                    ) {
                        Text(
                            "Temporada $t",
                            color = if (destacado) Color(0xFF141110) else Color(0xFFE7E5E4),
                            fontWeight = FontWeight.ExtraBold,
                            style = Tipo.corpo.copy(fontSize = 13.sp),
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(10.dp))
        LazyColumn(
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            // Keying rows by id lets Compose keep each row's state when the list is reordered or
            // the season changes.
            items(doTemporada, key = { it.id }) { ep ->
                EpisodeRow(
                    ep = ep,
                    atual = ep.id == atualId,
                    concluido = "series:${ep.id}" in concluidos,
                    progressoItem = progressoPorId["series:${ep.id}"],
                    favorito = favorito,
                    onPlay = { onPlay(ep) },
                )
            }
        }
    }
}
