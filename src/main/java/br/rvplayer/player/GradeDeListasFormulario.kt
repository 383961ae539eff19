/*
 * Inline form in the lists grid for naming and creating a list. The name, the sending flag and the
 * creating flag are MutableState objects owned by the caller, and this form writes back to all
 * three. Typing updates the name. Criar raises the sending flag, calls model.criarLista and, on
 * success, clears the name and closes the form by setting the creating flag to false. Cancelar
 * does the same clearing and closing without any request.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
internal fun LazyGridItemScope.GradeDeListasFormulario(
    model: SessaoViewModel, nova: MutableState<String>,
    enviandoLista: MutableState<Boolean>, criando: MutableState<Boolean>,
) {
    Column(Modifier.fillMaxWidth()) {
        // An edit longer than 30 characters is rejected whole, so the name never exceeds 30. A
        // 31-character paste leaves the old text unchanged.
        CampoLinha(nova.value, { v: String ->
                        if (v.length <= 30) {
                            nova.value = v
                        }
                    }, "Ex.: Domingo à tarde", limite = 30, rotulo = "Nome da lista", habilitado = !enviandoLista.value)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
            BotaoSolido(if (enviandoLista.value) "Criando" else "Criar",
                        remember(model) { {
                            enviandoLista.value = true
                            // The name is trimmed before it is sent. The sending flag is cleared
                            // on any result, but on failure the form stays open with its text.
                            model.criarLista(nova.value.trim()) { ok ->
                                enviandoLista.value = false
                                if (ok) {
                                    nova.value = ""
                                    criando.value = false
                                }
                            }
                        } }, habilitado = nova.value.isNotBlank(), modifier = Modifier.weight(1f), carregando = enviandoLista.value)
            BotaoVazado("Cancelar", remember {
                            {
                                nova.value = ""
                                criando.value = false
                            }
                        }, ativo = !enviandoLista.value, modifier = Modifier.weight(1f))
        }
    }
}
