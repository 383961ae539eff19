/*
 * Draws a tappable card for one watch-history item: a 16:9 cover with a dark gradient, a centered
 * play icon, an optional badge and a progress strip, then a row with the name, a caption and a
 * more-actions button. The card and the menu button each keep their own interaction source and
 * click handler. Taps on the card call aoTocar, and taps on the button call aoMenu. The only state
 * held here is the press flag and the scale animation driven by it.
 */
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun CartaoContinuar(
    item: ItemHistorico,
    modifier: Modifier = Modifier,
    aoTocar: () -> Unit,
    aoMenu: () -> Unit,
    // Selo opcional no canto da capa.
    selo: String? = null,
) {
    // Remembered so the same source survives recomposition. It is also passed to clickable below,
    // so collectIsPressedAsState sees this card's own presses. With indication = null, the scale
    // change is the only press feedback.
    val interacao = remember { MutableInteractionSource() }
    val pressionado by interacao.collectIsPressedAsState()
    // Encolhe levemente enquanto pressionado.
    val escala by animateFloatAsState(
        targetValue = if (pressionado) 0.975f else 1f,
        animationSpec = Movimento.toque(),
        label = "cartaoContinuar",
    )
    // The scale comes first in the chain, so the clip, the background, the focus modifier and all
    // of the content shrink together. At 0.975, a card 200dp wide draws at about 195dp.
    Column(
        modifier = modifier
            .scale(escala)
            .clip(RoundedCornerShape(10.dp))
            .background(Cores.superficie)
            .focoTv()
            .clickable(interacao, indication = null, onClick = aoTocar),
    ) {
        // Capa 16:9 com véu, ícone de play, selo e progresso.
        val colecao = LocalCatalogoPorChave.current
        // These candidate cover sources are handed to ImagemDeitada as its fontes.
        val candidatas = lembrarCapasDe(item)
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .background(Cores.elevada),
            contentAlignment = Alignment.TopStart,
        ) {
            // The title falls back to item.titulo when serieNome is empty, the same fallback used
            // by the name text below the cover.
            ImagemDeitada(
                fontes = candidatas,
                titulo = item.serieNome.ifEmpty { item.titulo },
                modifier = Modifier.fillMaxSize(),
            )
            // Véu escuro na base da capa.
            Box(
                Modifier.fillMaxSize().background(
                    Brush.verticalGradient(
                        0.45f to Color.Transparent,
                        1f to Color.Black.copy(alpha = 0.55f),
                    ),
                ),
            )
            // Ícone de play centralizado — o item inteiro é alvo de toque, o ícone orienta.
            Box(
                Modifier.align(Alignment.Center).size(38.dp)
                    .clip(CircleShape)
                    .background(Color.Black.copy(alpha = 0.42f)),
                contentAlignment = Alignment.Center,
            ) { IconePlay(Modifier.size(17.dp), Color.White) }
            // Selo do tipo, opcional.
            if (selo != null) {
                // The padding is applied after align, so the badge sits 7dp in from the cover's
                // top-left corner.
                SeloDeTipo(selo, Modifier.align(Alignment.TopStart).padding(7.dp))
            }
            // Faixa de progresso na base da capa.
            if (item.progresso > 0f) {
                // The track is drawn only when progresso is above zero, so items with no progress
                // show no empty bar.
                Box(
                    Modifier.align(Alignment.BottomStart).fillMaxWidth().height(3.dp)
                        .background(Color.White.copy(alpha = 0.22f)),
                ) {
                    // The fill width is progresso taken as a fraction of the track: a value of 0.4
                    // colors 40% of the cover width with the accent.
                    Box(
                        Modifier.fillMaxWidth(item.progresso).fillMaxHeight()
                            .background(Cores.acento),
                    )
                }
            }
        }
        // Nome + legenda + menu, na linha abaixo da capa.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier.fillMaxWidth().padding(start = 11.dp, top = 9.dp, end = 3.dp, bottom = 9.dp),
        ) {
            // With weight(1f), the text column takes only the space left after the fixed-size menu
            // button. Long names are therefore cut with an ellipsis instead of pushing the button
            // out.
            Column(Modifier.weight(1f)) {
                // Nome da série ou, sem ele, o título.
                Text(
                    item.serieNome.ifEmpty { item.titulo },
                    style = Tipo.corpo.copy(fontSize = 13.sp.tamanhoTv(18.sp), fontWeight = FontWeight.Medium),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Spacer(Modifier.height(3.dp))
                // The caption text comes from legendaDoContinuar for this item and is kept to one
                // line, like the name.
                Text(
                    legendaDoContinuar(item),
                    style = Tipo.miudo.copy(fontSize = 11.sp.tamanhoTv(14.sp)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // Botão de mais ações, com foco e alvo de toque próprios.
            val interacaoMenu = remember { MutableInteractionSource() }
            // A separate source and click handler let this button call aoMenu rather than aoTocar.
            // Its size comes from alvoTv with 34dp as the base.
            Box(
                modifier = Modifier
                    .size(alvoTv(34.dp))
                    .clip(CircleShape)
                    .focoTv(forma = CircleShape)
                    .clickable(interacaoMenu, indication = null, onClick = aoMenu),
                contentAlignment = Alignment.Center,
            ) { IconeMaisAcoes(Modifier.size(16.dp)) }
        }
    }
}
