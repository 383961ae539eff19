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
import androidx.compose.foundation.layout.width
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
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

@Composable
private fun CartaoDeLista(
    lista: ListaComItens,
    porChave: Map<String, Cartao>,
    aoAbrir: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Recomputed only when the list or the key map changes, so recompositions caused by the press
    // animation do not rebuild the cover list.
    val capas = remember(lista, porChave) { capasDaLista(lista, porChave) }

    // The same source is passed to clickable, so the pressed state here follows that click's
    // presses; with indication null, the scale is the only press feedback.
    val fonte = remember { MutableInteractionSource() }
    val pressionado = fonte.collectIsPressedAsState()
    val escala by animateFloatAsState(
        targetValue = if (pressionado.value) 0.96f else 1f,
        animationSpec = Movimento.toque(),
        label = "cartaoLista"
    )

    // Scale comes first, so the clip, focus target and click area all shrink together to 96% while
    // pressed.
    Column(
        modifier = modifier
            .scale(escala)
            .clip(RoundedCornerShape(12.dp))
            .focoTv("lista:${lista.id}")
            .clickable(interactionSource = fonte, indication = null, onClick = { aoAbrir() })
    ) {
        // The square ratio keeps the mosaic the same height for every card of the same width.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(Cores.elevada)
        ) {
            // Sem capas: ícone; uma capa: ocupa tudo; mais: mosaico em linhas de duas.
            if (capas.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    IconeLista(Modifier.size(34.dp), Cores.apagado)
                }
            } else if (capas.size == 1) {
                AsyncImage(
                    model = capas.first(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                Column(modifier = Modifier.fillMaxSize()) {
                    // Each row takes an equal share of the height. With 3 covers the rows are [a,
                    // b] and [c], and c fills the full bottom row because it is the only weighted
                    // child there.
                    for (linha in capas.chunked(2)) {
                        Row(modifier = Modifier.weight(1f)) {
                            for (capa in linha) {
                                // The 0.5dp padding leaves a thin gap of the elevated background
                                // between tiles.
                                AsyncImage(
                                    model = capa,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxHeight()
                                        .padding(0.5.dp),
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                    }
                }
            }

            // Faixa escura no pé da capa: deixa a contagem legível sobre capas claras.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.70f))))
            )

            // Declared after the gradient, so the Box draws the badge on top of it.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.Black.copy(alpha = 0.55f))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconeLinhas(Modifier.size(12.dp), Color.White)
                Spacer(Modifier.width(4.dp))
                // Shows the total item count, which can exceed the number of covers drawn above.
                Text(
                    text = lista.itens.size.toString(),
                    style = Tipo.miudo.copy(fontSize = 11.sp.tamanhoTv(13.sp), fontWeight = FontWeight.SemiBold, color = Color.White)
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        Text(
            text = lista.nome,
            style = Tipo.corpo.copy(fontSize = 14.sp.tamanhoTv(18.sp), fontWeight = FontWeight.Medium),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            resumoDaLista(lista.itens.size),
            style = Tipo.miudo
        )
    }
}
