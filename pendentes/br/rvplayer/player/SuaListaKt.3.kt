/*
 * Shows a dialog for choosing which list an item goes into: each name in state.listas becomes a
 * button that reports that name through aoEscolher and then closes through aoFechar. A local flag
 * turns the same composable into a creation dialog, whose new name, as returned by criarLista, is
 * reported and closed the same way.
 */
package br.rvplayer.player

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Fica fora do build: pede AppState, CriaListaDialog, criarLista(state, nome) e BotaoPainel, que o
// app não declara, e ninguém o chama. O resto deste pedaço (CartaoNovaLista) está em SuaLista.kt.
/** Seletor de lista ao adicionar. */
@Composable
private fun SeletorDeListaDialog(state: AppState, aoEscolher: (String) -> Unit, aoFechar: () -> Unit) {
    // Held with remember so the switch to creation mode survives recomposition; it starts false,
    // so the chooser is shown first.
    var criando by remember { mutableStateOf(false) }
    if (criando) {
        CriaListaDialog(
            aCriar = true,
            aoCriar = { nome -> aoEscolher(criarLista(state, nome)); aoFechar() },
            aoFechar = aoFechar
        )
        // The early return keeps the chooser from being drawn beside the creation dialog; nothing
        // here sets criando back to false, so dismissing means closing everything.
        return
    }
    AlertDialog(
        onDismissRequest = aoFechar,
        containerColor = Cores.camada2,
        title = { Text("Adicionar à lista") },
        confirmButton = {
            TextButton(onClick = { criando = true }) {
                IconeMais(Modifier.size(18.dp), Cores.accent)
                Spacer(Modifier.width(6.dp))
                Text("Nova lista", color = Cores.accent)
            }
        },
        dismissButton = {},
        text = {
            Column {
                // With an empty listas the column stays empty, leaving the Nova lista button as
                // the only choice.
                state.listas.forEach { nome ->
                    BotaoPainel(aoClicar = { aoEscolher(nome); aoFechar() }) {
                        Text(nome, modifier = Modifier.padding(vertical = 6.dp))
                    }
                }
            }
        }
    )
}

