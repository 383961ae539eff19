/*
 * Lazy-list item that shows a faint note, white at 45% alpha and padded 16.dp above, saying the
 * track choice applies to upcoming videos.
 */
package br.rvplayer.player

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal val NotaDaEscolhaDeFaixas: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "A escolha fica para os próximos vídeos.",
        modifier = Modifier.padding(top = 16.dp),
        style = Tipo.miudo.copy(
            color = Color.White.copy(alpha = 0.45f),
            fontSize = 10.5.sp.tamanhoTv(14.sp),
            lineHeight = 15.sp.tamanhoTv(20.sp),
        ),
    )
}
