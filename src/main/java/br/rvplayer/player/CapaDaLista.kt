/*
 * Draws a rounded cover for a list of image sources given as strings, with images loaded by Coil's
 * AsyncImage. The layout is chosen from the list size alone. Every child fills the box, so the
 * caller's modifier sets the cover's size.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

// Cover of a list: an icon when it is empty, one image when it has one entry,
// and a grid of rows of two images otherwise.
@androidx.compose.runtime.Composable
private fun CapaDaLista(list: List<String>, modifier: androidx.compose.ui.Modifier) {
    // The clip comes before the background, so the background is painted with rounded corners and
    // the cropped images are cut to the same 12dp shape.
    androidx.compose.foundation.layout.Box(
        modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Cores.elevada),
        contentAlignment = androidx.compose.ui.Alignment.TopStart
    ) {
        if (list.isEmpty()) {
            // Lista vazia: ícone centralizado, na cor apagada.
            androidx.compose.foundation.layout.Box(
                Modifier.fillMaxSize(),
                contentAlignment = androidx.compose.ui.Alignment.Center
            ) {
                // The icon is centered and sized to 35% of the box in each direction.
                IconeLista(
                    Modifier.fillMaxSize(fraction = 0.35f),
                    Cores.apagado
                )
            }
        } else if (list.size == 1) {
            // A null contentDescription marks the image as decorative. Crop fills the box without
            // distortion.
            AsyncImage(
                model = list.first(),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        } else {
            // Grade de duas colunas.
            Column(Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                // Each row has weight 1f, so rows split the height equally. For example, 5 entries
                // become [a,b], [c,d] and [e], giving three rows of one third height each.
                list.chunked(2).forEach { duas ->
                    Row(modifier = Modifier.weight(1f), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                        // The 0.5dp padding leaves a thin gap between tiles. A lone image in the
                        // last row takes the full row width, because it is the only weighted
                        // child.
                        duas.forEach { thumb ->
                            AsyncImage(
                                model = thumb,
                                contentDescription = null,
                                modifier = Modifier.weight(1f).fillMaxHeight().padding(0.5.dp),
                                contentScale = ContentScale.Crop
                            )
                        }
                    }
                }
            }
        }
    }
}
