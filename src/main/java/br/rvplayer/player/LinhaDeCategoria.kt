/*
 * Draws one tappable category row and a centred loading placeholder for the catalogue. The row
 * follows its own press state through an interaction source that feeds an animated background, and
 * it reports taps only through onClick. The selected flag sets the background, icon and label
 * colours, the label weight and a trailing check mark. The locked flag adds a lock mark.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Row for one catalogue category, with its icon, label, press feedback and check or lock marks.
@Composable
internal fun LinhaDeCategoria(
    nome: String,
    quantidade: Int,
    selecionada: Boolean,
    bloqueada: Boolean = false,
    onClick: () -> Unit,
) {
    // remember keeps one interaction source across recompositions, so the press state read on the
    // next line comes from the same source the clickable uses.
    val interactionSourceLinha = remember { MutableInteractionSource() }
    val pressionadoLinha by interactionSourceLinha.collectIsPressedAsState()
    // Selection is checked before press, so a selected row keeps its 14% accent tint even while
    // pressed. Only an unselected row switches to Cores.elevada when pressed; otherwise the
    // background is transparent.
    val fundo by animateColorAsState(
        targetValue = when {
            selecionada -> Cores.acento.copy(alpha = 0.14f)
            pressionadoLinha -> Cores.elevada
            else -> Color.Transparent
        },
        animationSpec = Movimento.resposta(),
        label = "fundoCategoria",
    )
    // The outer padding spaces rows apart. The clip comes before background, so the fill gets
    // rounded corners. Because the inner padding follows clickable, the whole padded area takes
    // taps. With indication set to null, the animated background is the only press feedback.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 10.dp, vertical = 2.dp)
            .clip(RoundedCornerShape(10.dp))
            .background(fundo)
            .focoTv()
            .clickable(interactionSource = interactionSourceLinha, indication = null, onClick = { onClick() })
            .padding(horizontal = 12.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconeDaCategoria(
            nome = nome,
            cor = if (selecionada) Cores.acento else Cores.fraco,
            modifier = Modifier.size(20.dp),
        )
        Spacer(Modifier.width(14.dp))
        // weight(1f) gives the label all leftover width, so long names wrap to two lines and then
        // ellipsize, keeping the count and marks at the right edge.
        Text(
            text = nome,
            style = Tipo.corpo.copy(
                fontSize = 14.sp.tamanhoTv(18.sp),
                fontWeight = if (selecionada) FontWeight.SemiBold else FontWeight.Normal,
                color = if (selecionada) Cores.acento else Cores.texto,
                lineHeight = 19.sp.tamanhoTv(20.sp),
            ),
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            modifier = Modifier.weight(1f),
        )
        Spacer(Modifier.width(8.dp))
        // The count is printed with toString and no formatting, so zero or negative values appear
        // as they are.
        Text(
            text = quantidade.toString(),
            style = Tipo.miudo.copy(color = Cores.fraco),
        )
        // When a row is both locked and selected, the lock mark sits before the check mark.
        if (bloqueada) {
            Spacer(Modifier.width(9.dp))
            IconeCadeado(Modifier.size(15.dp), Cores.alinhando)
        }
        if (selecionada) {
            Spacer(Modifier.width(10.dp))
            IconeCheck(Modifier.size(13.dp), Cores.acento)
        }
    }
}

// Loading view shown while the catalogue loads.
@Composable
internal fun CarregandoCatalogo() {
    // The full-size Box centres the column, so the indicator and its caption sit in the middle of
    // the available space.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            IndicadorSync(0L, tamanho = 34.dp, fixo = true)
            Spacer(Modifier.height(14.dp))
            Text("Carregando o catálogo", style = Tipo.miudo)
        }
    }
}
