/*
 * Draws one header row of a lazy list, with the season state and callbacks held as constructor
 * fields so an instance can be invoked as item content. With several seasons the row shows a
 * horizontally scrolling strip of pills that all share the temporada state; otherwise it shows a
 * fixed label. A trailing round button flips menuDaTemporada, and the season menu is composed only
 * while that state is true, so opening and closing depend entirely on that shared flag.
 */
package br.rvplayer.player

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Cabeçalho da lista de episódios: seletor de temporadas (ou título) e botão do menu da temporada.
internal class TemporadaItem(
    private val temporadas: List<Int>,
    private val temporada: MutableState<Int>,
    private val menuDaTemporada: MutableState<Boolean>,
    private val aoAlternarTemporada: (List<Episodio>, Boolean) -> Unit,
    private val daTemporada: List<Episodio>,
) {
    /**
     * Reads temporada-related state during composition, so any change to menuDaTemporada
     * recomposes this row and shows or hides the menu.
     */
    @Composable
    operator fun invoke(item: LazyItemScope) {
        Row(
            modifier =
                Modifier
                    .fillMaxWidth()
                    .padding(
                        top =
                            18.dp,
                        bottom = 6.dp,
                    ),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val localTemporadas = temporadas
            // One season, or an empty list, falls back to the plain label; for example [1] gives
            // the label and [1, 2] gives two pills.
            if (localTemporadas.size > 1) {
                // Remembered so the scroll offset survives recomposition, and the same state is
                // handed both to the row and to esmaecerPontas.
                val listState = rememberLazyListState()
                LazyRow(
                    modifier =
                        Modifier
                            .weight(1f)
                            .esmaecerPontas(listState),
                    state = listState,
                    contentPadding = PaddingValues(horizontal = MARGEM_FICHA),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                ) {
                    // Each pill is keyed by its season number, so numbers must be unique: a
                    // duplicate key makes the lazy row throw at runtime.
                    items(localTemporadas.size, key = { localTemporadas[it] }) { ItemTemporadaPilula(localTemporadas, temporada)(this, it) }
                }
            } else {
                Text(
                    text = "Episódios",
                    modifier =
                        Modifier
                            .weight(1f)
                            .padding(start = MARGEM_FICHA),
                    style =
                        Tipo.corpo.copy(
                            fontSize =
                                14.sp.tamanhoTv(18.sp),
                            fontWeight = FontWeight.Medium,
                        ),
                )
            }

            val localMenuDaTemporada = menuDaTemporada
            Box(
                modifier =
                    Modifier
                        .padding(end = 8.dp)
                        .size(alvoTv(38.dp))
                        .clip(RoundedCornerShape(19.dp))
                        .focoTv()
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = true,
                            onClick = { localMenuDaTemporada.value = !localMenuDaTemporada.value },
                            onClickLabel = null,
                            role = null,
                        ),
                contentAlignment = Alignment.Center,
            ) {
                IconeMaisAcoes(Modifier.size(16.dp))
                // The menu lives inside the button's Box, which places it relative to the button
                // while the flag stays true.
                if (menuDaTemporada.value) {
                    // Every callback closes the menu before acting; the first two pass daTemporada
                    // to aoAlternarTemporada with true and false respectively, and the third only
                    // closes.
                    MenuDaTemporada(
                        { menuDaTemporada.value = false; aoAlternarTemporada(daTemporada, true) },
                        { menuDaTemporada.value = false; aoAlternarTemporada(daTemporada, false) },
                        { menuDaTemporada.value = false },
                    )
                }
            }
        }
    }
}
