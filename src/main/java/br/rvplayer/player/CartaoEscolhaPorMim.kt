/*
 * Draws two pieces of screen layout: a tappable "choose for me" card and a section column with a
 * header above any content. In the card, a single remembered interaction source feeds both the
 * click handler and the pressed state. That state drives an animated scale, so the card shrinks
 * while held. The section column places CabecalhoDeFaixa first and then the caller's content,
 * inside a column that carries the entry animation.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Cartão “Escolha por mim”: encolhe levemente enquanto pressionado e, ao
 * ser clicado, chama [aoClicar].
 */
@Composable
internal fun CartaoEscolhaPorMim(aoClicar: () -> Unit) {
    // The source is remembered so that the same instance survives recomposition. It must be the
    // one passed to clickable, because otherwise collectIsPressedAsState would never see this
    // card's presses.
    val interacao = remember { MutableInteractionSource() }
    val pressionado by interacao.collectIsPressedAsState()
    // While pressed, the target is 0.985, so a card 300dp wide would shrink to about 295.5dp. On
    // release it animates back to 1.
    val escala by animateFloatAsState(
        targetValue = if (pressionado) 0.985f else 1f,
        animationSpec = Movimento.toque(),
        label = "escalaEscolha",
    )
    // Scale comes before clip and background, so the rounded background shrinks along with the
    // card. Padding comes after clickable, so the padded area also takes clicks. With indication
    // set to null there is no ripple, and the scale change is the only visual feedback on press.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .fillMaxWidth()
            .scale(escala)
            .clip(RoundedCornerShape(12.dp))
            .background(Cores.superficie)
            .focoTv()
            .clickable(interactionSource = interacao, indication = null, onClick = { aoClicar() })
            .padding(horizontal = 16.dp, vertical = 15.dp),
    ) {
        IconeDados(
            modifier = Modifier.size(20.dp),
            cor = Cores.acento,
        )
        Spacer(Modifier.width(14.dp))
        // Weight 1 gives the text column all the width left after the 20dp icon and the 14dp
        // spacer.
        Column(Modifier.weight(1f)) {
            Text(
                text = "Escolha por mim",
                style = Tipo.corpo.copy(
                    fontSize = 13.5.sp.tamanhoTv(18.sp),
                    fontWeight = FontWeight.Medium,
                ),
            )
            Text(
                text = "Um título do que você costuma ver",
                style = Tipo.miudo,
            )
        }
    }
}

/**
 * Uma faixa da página: cabeçalho com título em cima e o conteúdo embaixo,
 * com a animação de entrada de [surgirAoEntrar].
 */
@Composable
fun Coluna(
    titulo: String,
    estilo: EstiloDaFaixa,
    subtitulo: String? = null,
    acao: (() -> Unit)? = null,
    conteudo: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.surgirAoEntrar(),
    ) {
        CabecalhoDeFaixa(
            titulo = titulo,
            estilo = estilo,
            modifier = Modifier.padding(start = 18.dp, end = 10.dp, bottom = 10.dp),
            subtitulo = subtitulo,
            acao = acao,
        )
        // The content is drawn below the header and inside the same animated column, so both
        // appear together.
        conteudo()
    }
}
