/*
 * Draws one rail item as a 2:3 cover with optional corner badges, above a two-line title of fixed
 * height. A single interaction source is shared by the click handler and the press-state reader,
 * so a press animates a slight shrink of the cover. A click records the origin and the card key
 * before running the caller's action. SeloDoTrilho is the small circular container that holds each
 * corner badge.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Capa de um item do trilho, com título abaixo.
 * - para capas de CANAL (tipo "live") renderiza COMPLETA (Fit) com respiro,
 *   sem crop, em cima do fundo da superfície. Demais itens seguem cobrindo o
 *   slot (Crop), que é o correto para posters.
 */
@Composable
internal fun CapaDoTrilho(
    cartao: Cartao,
    origem: String,
    larguraTrilho: Dp,
    seloFim: Boolean,
    seloInicio: Boolean,
    aoClicar: () -> Unit
) {
    // A capa encolhe levemente enquanto o cartão está pressionado.
    val interacao = remember { MutableInteractionSource() }
    // This reads the same source that is passed to clickable below, so pressing the column is what
    // drives the shrink.
    val pressionado by interacao.collectIsPressedAsState()
    // The target is 0.955 while pressed and 1 otherwise, so a 100dp-wide cover draws at about
    // 95.5dp. Only the cover is scaled, while the column width and the title stay put.
    val escala by animateFloatAsState(
        targetValue = if (pressionado) 0.955f else 1f,
        animationSpec = Movimento.toque(),
        label = "capaTrilho"
    )

    // With indication set to null there is no ripple, which leaves the scale animation as the only
    // feedback on a press.
    Column(
        modifier = Modifier
            .width(larguraTrilho)
            .clip(RoundedCornerShape(7.dp))
            .focoTv(origem)
            .clickable(
                interactionSource = interacao,
                indication = null
            ) {
                // Registra de onde a ficha foi aberta antes de abri-la.
                OrigemDaFicha.anotar(origem, cartao.chave)
                // Because anotar runs first, whatever aoClicar opens can already read the origin
                // that was just recorded.
                aoClicar()
            }
    ) {
        Box(contentAlignment = Alignment.TopStart) {
            // Canais ao vivo mostram a arte inteira (Fit) com respiro.
            val canalPreto = cartao.tipo == "live"
            // Scale comes after aspectRatio, so the layout slot keeps its size while the drawn
            // cover shrinks inside it. Clip and background come after scale and shrink along with
            // it. For live items the padding goes last, so the art sits 12dp inside the surface
            // colour.
            CapaCarregando(
                cartao.capa,
                cartao.nome,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2f / 3f)
                    .capaDeOrigem(origem)
                    .scale(escala)
                    .clip(RoundedCornerShape(7.dp))
                    .background(Cores.superficie)
                    .then(if (canalPreto) Modifier.padding(12.dp) else Modifier),
                contentScale = if (canalPreto) ContentScale.Fit else ContentScale.Crop
            )
            // Badges are declared after the cover inside the Box, so they paint over it. This one
            // sits at the top right and the other at the top left, and both can show at once.
            if (seloFim) SeloDoTrilho(Modifier.align(Alignment.TopEnd)) {
                Icon(
                    painter = painterResource(R.drawable.assista_ate_o_fim),
                    contentDescription = "Minha lista ate o fim",
                    tint = Cores.sinalWarn,
                    modifier = Modifier.size(13.dp)
                )
            }
            if (seloInicio) SeloDoTrilho(Modifier.align(Alignment.TopStart)) {
                Icon(
                    painter = painterResource(R.drawable.baseline_sports_soccer_24),
                    contentDescription = "Filmes esportivos",
                    tint = Cores.sinalGood,
                    modifier = Modifier.size(13.dp)
                )
            }
        }
        // The 28dp title height with a 14sp line height fits exactly two lines, which keeps every
        // card the same height whatever the title length.
        Spacer(Modifier.height(5.dp))
        // Título com altura fixa para até duas linhas.
        Text(
            text = cartao.nome,
            style = Tipo.corpo.copy(
                fontSize = 10.5.sp.tamanhoTv(18.sp),
                lineHeight = 14.sp.tamanhoTv(20.sp)
            ),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.height(28.dp)
        )
    }
}

/** Pastilha circular de canto sobre a capa. */
@Composable
internal fun SeloDoTrilho(modificador: Modifier, conteudo: @Composable () -> Unit) {
    // Padding comes before size, so the 17dp circle sits 5dp in from the corner and takes 27dp in
    // total.
    Box(
        modifier = modificador
            .padding(5.dp)
            .size(17.dp)
            .clip(CircleShape)
            .background(Cores.fundo.copy(alpha = 0.85f)),
        contentAlignment = Alignment.Center
    ) {
        // Content is centred in the 17dp circle, so the 13dp icons used above leave 2dp on each
        // side.
        conteudo()
    }
}
