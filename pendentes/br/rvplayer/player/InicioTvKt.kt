/*
 * Provides three composable lambdas. The first passes a list of image sources to ImagemComReserva,
 * which fills the space and aligns to the top end. The second is an animated panel for a
 * DestaqueTv item. It reads the card's cached detail once, then stacks the title, a detail line, a
 * caption, a progress bar and a synopsis, and each part after the title appears only when its data
 * is present. The third is a 12 dp check icon in the accent color.
 */
package br.rvplayer.player

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

internal object `ComposableSingletons$InicioTvKt` {
    internal val lambda_1: @Composable (List<String>) -> Unit = { fontes ->
        ImagemComReserva(fontes, Modifier.fillMaxSize(), Alignment.TopEnd)
    }

    internal val lambda_2: @Composable AnimatedContentScope.(DestaqueTv?) -> Unit = conteudo@{ tv ->
        // Sem destaque selecionado: só ocupa a largura
        if (tv == null) {
            Spacer(Modifier.fillMaxWidth())
            // The labelled return ends the lambda early, so none of the column below is composed
            // for a null item.
            return@conteudo
        }
        // The detail lookup is keyed by the card and may give null, so the synopsis is then
        // skipped and linhaDoDetalhe receives the null.
        val detalhe = CacheDeDetalhes.de(tv.cartao.chave)
        // The column is limited to 55% of the available width.
        Column(Modifier.fillMaxWidth(0.55f)) {
            Text(
                tv.cartao.nome,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = Tipo.titulo.copy(fontSize = 34.sp, fontWeight = FontWeight.Bold, lineHeight = 38.sp)
            )
            Spacer(Modifier.height(8.dp))
            val linha = linhaDoDetalhe(detalhe, tv.cartao)
            // An empty detail line produces no Text at all, so no blank row is left under the
            // title spacer.
            if (linha.isNotEmpty()) {
                Text(
                    linha,
                    style = Tipo.miudo.copy(color = Cores.texto.copy(alpha = 0.85f), fontSize = 14.sp)
                )
            }
            tv.legenda?.let { legenda ->
                Spacer(Modifier.height(6.dp))
                Text(
                    legenda,
                    style = Tipo.miudo.copy(color = Cores.acento, fontSize = 14.sp, fontWeight = FontWeight.Medium)
                )
            }
            // The bar is drawn only for positive progress, so zero or negative values hide it
            // along with its spacer.
            if (tv.progresso > 0f) {
                Spacer(Modifier.height(8.dp))
                Box(
                    Modifier
                        .width(180.dp)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color.White.copy(alpha = 0.22f))
                ) {
                    // The fill width is the progress clamped to 0..1 of the 180 dp track, so 0.25
                    // gives 45 dp and 1.7 gives the full 180 dp.
                    Box(
                        Modifier
                            .fillMaxWidth(tv.progresso.coerceIn(0f, 1f))
                            .fillMaxHeight()
                            .background(Cores.acento)
                    )
                }
            }
            // The synopsis shows only when a detail exists and its text is not blank, cut to three
            // lines with an ellipsis.
            detalhe?.sinopse?.takeIf { it.isNotBlank() }?.let { sinopse ->
                Spacer(Modifier.height(10.dp))
                Text(
                    sinopse,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                    style = Tipo.apoio.copy(
                        color = Cores.texto.copy(alpha = 0.8f),
                        fontSize = 14.sp,
                        lineHeight = 20.sp
                    )
                )
            }
        }
    }

    internal val lambda_3: @Composable () -> Unit = {
        IconeCheck(Modifier.size(12.dp), Cores.acento)
    }
}
