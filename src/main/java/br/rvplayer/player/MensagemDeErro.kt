package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Mensagem de erro exibida dentro do `AnimatedVisibility` da tela de parear a TV.
 */
@Composable
internal fun AnimatedVisibilityScope.MensagemDeErro(erro: MutableState<String?>) {
    // A null erro renders as empty text, so the call never needs a non-null message.
    Text(
        text = erro.value ?: "",
        modifier = Modifier.padding(top = 10.dp),
        style = Tipo.miudo.copy(color = Cores.erro),
    )
}
