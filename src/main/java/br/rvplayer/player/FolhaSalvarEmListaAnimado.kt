package br.rvplayer.player

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Conteúdo animado da folha "Salvar em lista": o campo com o nome de uma lista nova e o botão que
 * a cria e salva nela. Enquanto a criação está em andamento, o campo fica travado.
 */

@Composable
internal fun FolhaSalvarEmListaAnimado(
    aoCriar: (nome: String, proximo: (Boolean) -> Unit) -> Unit,
    nova: MutableState<String>,
    enviando: MutableState<Boolean>,
    criando: MutableState<Boolean>,
) {
    Column {
        CampoLinha(
            valor = nova.value,
            // Teto de 30 caracteres para o nome da lista.
            aoMudar = { if (it.length <= 30) nova.value = it },
            rotulo = "Nome da lista",
            dica = "Ex.: Domingo à tarde",
            limite = 30,
            habilitado = !enviando.value,
        )
        Spacer(Modifier.height(12.dp))
        // Blank names keep the button disabled. The name is trimmed before sending, so "  Domingo
        // " goes out as "Domingo".
        BotaoSolido(
            texto = if (enviando.value) "Criando" else "Criar e salvar aqui",
            aoTocar = {
                enviando.value = true
                aoCriar(nova.value.trim()) { criou ->
                    enviando.value = false
                    // Only a successful creation clears the name and closes the new-list field. On
                    // failure the typed name stays for another try. Either way the button leaves
                    // the sending state.
                    if (criou) {
                        nova.value = ""
                        criando.value = false
                    }
                }
            },
            habilitado = nova.value.isNotBlank(),
            carregando = enviando.value,
        )
        Spacer(Modifier.height(10.dp))
    }
}
