package br.rvplayer.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun FolhaNovoPerfil(
    primeiro: Boolean,
    ocupado: Boolean,
    erro: String,
    aoCriar: (String) -> Unit,
    aoFechar: () -> Unit
) {
    var nome by remember { mutableStateOf("") }
    Folha(aoFechar, ocupado = ocupado) {
        Text(
            text  = if (primeiro) "Criar seu perfil" else "Novo perfil",
            style = Tipo.titulo.copy(fontSize = 18.sp))
        Spacer(Modifier.height(22.dp))

        // O nome do perfil é limitado a 24 caracteres.
        CampoLinha(
            nome,
            { if (it.length <= 24) nome = it },
            "Ex.: Ana",
            maxCaracteres = 24,
            rotulo = "Nome",
            erro = erro,
            habilitado = !ocupado)

        Spacer(Modifier.height(24.dp))

        // The name is passed untrimmed; only a blank name keeps the button disabled.
        BotaoSolido(text = if (ocupado) "Criando" else "Criar perfil", onClick = { aoCriar(nome) }, habilitado = nome.isNotBlank(), ocupado = ocupado)

        // On the first profile there is no Cancel button.
        if (!primeiro) {
            Spacer(Modifier.height(10.dp))
            BotaoVazado(
                text     = "Cancelar",
                onClick  = aoFechar,
                habilitado = !ocupado)
        }
    }
}

// Anel duplo (contorno escuro e anel branco) desenhado sobre o avatar conforme o progresso.
private fun Modifier.anelDeAvatar(progresso: Float): Modifier = this.drawWithContent {
    drawContent()
    // Below this progress both rings would be nearly transparent, so only the content is drawn.
    if (progresso <= 0.01f) return@drawWithContent
    val w = 1.5.dp.toPx()
    val inner = 3.5.dp.toPx()
    val r = size.minDimension / 2f
    // Strokes are centred on the radius, so r − w/2 keeps the dark ring inside the bounds. For a
    // 48 dp avatar it spans 22.5–24 dp.
    drawCircle(Color.Black.copy(alpha = 0.6f * progresso), radius = r - w / 2f, style = Stroke(width = w))
    // The white ring starts where the dark ring ends. With the same 48 dp avatar it is centred at
    // 20.75 dp and spans 19–22.5 dp.
    drawCircle(Color.White.copy(alpha = progresso), radius = r - w - inner / 2f, style = Stroke(width = inner))
}
