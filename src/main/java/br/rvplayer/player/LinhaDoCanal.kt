/*
 * Draws one row of a channel list: a logo thumbnail, the channel name, an optional line with what
 * is on air, and a small dot on the current channel. The row keeps no state of its own. The caller
 * passes the card, whether it is current, the on-air info and a selection callback. Clicks reach
 * onSelecionar only for rows that are not current.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import coil.compose.AsyncImage

/**
 * The atual flag drives three visual changes together: a tinted background, a semibold name in the
 * accent colour, and the trailing dot.
 */
@Composable
fun LinhaDoCanal(
    cartao: Cartao,
    atual: Boolean,
    noAr: NoAr?,
    onSelecionar: (Cartao) -> Unit,
) {
    // Clip comes before background so the tint follows the rounded corners. Padding comes last, so
    // the clickable area also covers the padding.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(
                if (atual) Cores.acento.copy(alpha = 0.16f) else Color.Transparent,
            )
            .focoTv()
            .clickable { if (!atual) onSelecionar(cartao) } // o que já está no ar não "seleciona" nada
            .padding(horizontal = 8.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A 34dp box with 4dp padding leaves 26dp for the logo.
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(6.dp))
                .background(Color.White.copy(alpha = 0.08f))
                .padding(4.dp),
        ) {
            // ContentScale.Fit scales the whole logo to fit without cropping. The channel name
            // serves as its accessibility description.
            AsyncImage(
                model = cartao.capa,
                contentDescription = cartao.nome,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
        Spacer(Modifier.width(10.dp))
        // A weight of 1f gives the text all width left after the fixed logo, spacer and dot, so
        // long names get an ellipsis instead of pushing the dot out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                cartao.nome,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = Tipo.corpo.copy(
                    color = if (atual) Cores.acento else Color.White,
                    fontSize = 12.5.sp.tamanhoTv(18.sp),
                    fontWeight = if (atual) FontWeight.SemiBold else FontWeight.Normal,
                ),
            )
            // When noAr is null, only the name line is shown.
            noAr?.let {
                Text(
                    it.titulo,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = Tipo.miudo.copy(
                        color = Color.White.copy(alpha = 0.55f),
                        fontSize = 10.5.sp.tamanhoTv(14.sp),
                    ),
                )
            }
        }
        // Ponto vermelho marcando o canal atual
        if (atual) {
            // This is a 6dp circle placed after the text column.
            Box(
                modifier = Modifier
                    .size(6.dp)
                    .clip(CircleShape)
                    .background(Cores.erro),
            )
        }
    }
}
