package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
private fun LinhaDeTitulo(
    capa: String,
    titulo: String,
    tipo: String,
    onClick: () -> Unit,
    conteudo: @Composable () -> Unit,
) {
    // This source is also passed to clickable below; that sharing is what lets pressionada track
    // real presses, and a separate source would leave escala at 1.
    val fonte = remember { MutableInteractionSource() }
    val pressionada by fonte.collectIsPressedAsState()
    // With indication = null, this shrink to 0.98 when pressed is the only press feedback the row
    // gives.
    val escala by animateFloatAsState(
        targetValue = if (pressionada) 0.98f else 1f,
        animationSpec = Movimento.toque(),
        label = "linhaTitulo",
    )
    // Modifier order matters: scale comes first so the clip and background shrink with it, and
    // padding comes last so the padded area stays clickable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .scale(escala)
            .clip(RoundedCornerShape(10.dp))
            .background(Cores.superficie)
            .focoTv()
            .clickable(interactionSource = fonte, indication = null, onClick = onClick)
            .padding(start = 8.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Capa miniatura — filmes/séries em 2:3, canais ao vivo em 1:1.
        Box(
            modifier = Modifier
                .width(48.dp)
                .aspectRatio(if (tipo == "live") 1f else 2f / 3f)
                .clip(RoundedCornerShape(6.dp))
                .background(Cores.elevada),
        ) {
            // Live channels use Fit so the image shows uncropped in the square box; other types
            // use Crop to fill the 2:3 frame.
            CapaCarregando(
                capa = capa,
                titulo = titulo,
                modifier = Modifier.fillMaxSize(),
                contentScale = if (tipo == "live") ContentScale.Fit else ContentScale.Crop,
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text the leftover width, so conteudo keeps its own size and long
        // titles wrap or end in an ellipsis.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = titulo,
                style = Tipo.corpo.copy(fontSize = 13.5.sp.tamanhoTv(18.sp), fontWeight = FontWeight.Medium),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            SeloDeTipo(rotuloDoTipo(tipo))
        }
        conteudo()
    }
}

/** Botão circular focável com o conteúdo centralizado. */
@Composable
internal fun BotaoRedondo(
    onClick: () -> Unit,
    conteudo: @Composable () -> Unit,
) {
    // Foco TV com halo circular, acompanhando o formato do botão.
    Box(
        modifier = Modifier
            .size(40.dp.alvoTv())
            .clip(CircleShape)
            .focoTv(shape = CircleShape)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        conteudo()
    }
}
