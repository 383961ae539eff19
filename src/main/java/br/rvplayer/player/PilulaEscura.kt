/*
 * Two Compose controls for a player that can run on TV: a selectable dark pill and an icon action
 * that widens to show its label while highlighted. Both clip to a rounded shape, choose their
 * background from state, apply focoTv and take clicks with no ripple, so colour is the only press
 * feedback. The pill's highlight comes from the caller's ativo flag, while the action keeps its
 * own aceso flag, set through focoTv's emFoco callback.
 */
package br.rvplayer.player

import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// Pílula escura selecionável; quando ativa usa a cor de sincronizado e texto preto em negrito.
@Composable
fun PilulaEscura(rotulo: String, ativo: Boolean, aoTocar: () -> Unit) {
    // Clip comes before background so the fill follows the 16dp corners, and padding comes last so
    // the whole padded area stays clickable.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(if (ativo) Cores.sincronizado else Color.White.copy(alpha = 0.12f))
            .focoTv()
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { aoTocar() })
            .padding(horizontal = 12.dp, vertical = 6.dp)
    ) {
        Text(
            rotulo,
            style = Tipo.miudo.copy(
                color = if (ativo) Color.Black else Color.White.copy(alpha = 0.8f),
                fontSize = 11.sp.tamanhoTv(14.sp),
                fontWeight = if (ativo) FontWeight.SemiBold else FontWeight.Normal
            )
        )
    }
}

/**
 * The icon slot conteudo is always shown, the count appears only when contador is positive, and
 * the text label appears only while highlighted.
 */
@Composable fun AcaoDoPlayerTv(rotulo: String, onClick: () -> Unit,
                            contador: Int = 0, conteudo: @Composable () -> Unit) {
    // Starts false and is remembered per call site, so nothing is lit until focoTv reports focus.
    var aceso by remember { mutableStateOf(false) }
    // A 50 percent corner radius gives fully round ends, and the semantics keep rotulo as the
    // description even while the visible label is hidden.
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (aceso) AcesoTv.fundo else Color.Transparent)
            .semantics { contentDescription = rotulo }
            .focoTv(forma = RoundedCornerShape(50), emFoco = { aceso = it })
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = { onClick() })
            // Anima a largura ao revelar o rótulo.
            .animateContentSize(animationSpec = Movimento.resposta())
            .padding(horizontal = 13.dp, vertical = 11.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The same aceso flag goes to pintarAceso, so the wrapped content tracks the highlight.
        Box(modifier = Modifier.pintarAceso(aceso), contentAlignment = Alignment.TopStart) { conteudo() }
        // Zero or negative counts draw nothing, while contador = 3 shows "3" after a 5dp gap.
        if (contador > 0) {
            Spacer(Modifier.width(5.dp))
            Text(
                contador.toString(), style = Tipo.miudo.copy(
                    color = if (aceso) AcesoTv.conteudo else Cores.acento,
                    fontSize = 13.sp,
                    fontWeight = FontWeight.Bold
                )
            )
        }
        // Adding this label widens the row, and animateContentSize animates that change.
        if (aceso) {
            Spacer(Modifier.width(9.dp))
            Text(
                rotulo,
                style = Tipo.corpo.copy(
                    color = AcesoTv.conteudo,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.SemiBold
                ),
                maxLines = 1,
            )
        }
    }
}
