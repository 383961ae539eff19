/*
 * Grid entry for starting a new list: in grid mode it shows a new-list card, otherwise an outlined
 * "Nova lista" button, and both only set the caller's shared creating flag to true.
 */
package br.rvplayer.player

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
internal fun LazyGridItemScope.GradeDeListasBotaoNova(
    emGrade: Boolean,
    criando: MutableState<Boolean>,
) {
    if (
        emGrade
    ) {
        val aoCriar = remember {
            {
                criando.value = true
            }
        }
        CartaoNovaLista(aoCriar)
    } else {
        BotaoVazado("Nova lista", remember {
                        {
                            criando.value = true
                        }
                    })
    }
}
