/*
 * Shows a rounded, surface-colored column with one clickable row per suggestion string, fading and
 * expanding in while visivel is true and fading and shrinking out when it turns false. Picking a
 * row hands that exact string to aoEscolher; the caller owns both the visibility flag and the
 * list.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Animated list of search suggestions shown below the search bar.
@Composable
internal fun SugestoesDaBusca(
    visivel: Boolean,
    sugestoes: List<String>,
    aoEscolher: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The fade in (160 ms) finishes before the expand (220 ms), and the fade out (120 ms) before
    // the shrink (180 ms).
    AnimatedVisibility(
        visible = visivel,
        modifier = modifier,
        enter = fadeIn(tween(160)) + expandVertically(tween(220, easing = SAIDA)),
        exit = fadeOut(tween(120)) + shrinkVertically(tween(180, easing = SAIDA)),
    ) {
        // Padding comes before clip and background, so the 18dp/6dp margin stays outside the
        // rounded surface.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 18.dp, vertical = 6.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(Cores.superficie),
        ) {
            // An empty list still animates an empty surface. Clickable sits before padding, so the
            // whole padded row responds to a click.
            sugestoes.forEach { s ->
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .focoTv()
                        .clickable { aoEscolher(s) }
                        .padding(horizontal = 14.dp, vertical = 11.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    IconeSincronia(Modifier.size(13.dp), Cores.apagado)
                    Spacer(Modifier.width(11.dp))
                    // A long suggestion is cut to one line with an ellipsis instead of wrapping.
                    Text(s, style = Tipo.corpo.copy(fontSize = 12.5.sp.tamanhoTv(18.sp)),
                        maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
    }
}
