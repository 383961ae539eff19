/*
 * Draws a segmented choice row and a small loading spinner for the player's screens. Segmentado
 * lays out one equal-width box per option. Each box keeps its own focus flag, and that flag,
 * together with whether the box is the selected one, picks an animated fill and a matching text
 * colour. A tap only reports the index through aoEscolher, so the highlight moves only when the
 * caller passes that index back as selecionado.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// ===================== SEGMENTADO =====================

@Composable
fun Segmentado(
    opcoes: List<String>,
    selecionado: Int,
    aoEscolher: (Int) -> Unit,
    habilitado: Boolean = true,
) {
    // Alpha comes after background and border in the chain, so when disabled only the segments
    // fade to half opacity and the track itself stays opaque.
    Row(
        Modifier
            .fillMaxWidth()
            .height(48.dp)
            .background(Cores.superficie, RoundedCornerShape(12.dp))
            .border(1.dp, Cores.linha, RoundedCornerShape(12.dp))
            .padding(4.dp)
            .alpha(if (habilitado) 1f else 0.5f),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        opcoes.forEachIndexed { i, texto ->
            val marcado = i == selecionado
            // The focus state is remembered by position in the loop, so reordering opcoes leaves
            // the flag with the slot rather than with the text.
            var foco by remember { mutableStateOf(false) }
            // Focus is checked before selection, so a focused segment shows AcesoTv.fundo even
            // when it is also the selected one.
            val corFundo by animateColorAsState(
                targetValue = when {
                    foco -> AcesoTv.fundo
                    marcado -> Cores.acento
                    else -> Color.Transparent
                },
                animationSpec = Movimento.resposta(),
                label = "segmento",
            )
            // With three options, each box gets a third of the width left after the 4dp padding
            // and the two 4dp gaps.
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .background(corFundo, RoundedCornerShape(9.dp))
                    .focoTv(forma = RoundedCornerShape(9.dp)) { foco = it }
                    .clickable(enabled = habilitado) { aoEscolher(i) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    texto,
                    style = Tipo.corpo.copy(
                        color = when {
                            // The text colour follows the same focus-then-selection order as the
                            // fill, so it stays readable on whichever background is showing.
                            foco -> AcesoTv.conteudo
                            marcado -> Cores.fundo
                            else -> Cores.fraco
                        },
                        fontSize = 14.sp.tamanhoTv(18.sp),
                        fontWeight = if (marcado) FontWeight.SemiBold else FontWeight.Normal,
                    ),
                )
            }
        }
    }
}

/**
 * Any modifier passed in replaces the default 18dp size entirely, so a caller must set its own
 * size.
 */
@Composable
fun Girando(modifier: Modifier = Modifier.size(18.dp), cor: Color = Cores.acento) =
    CircularProgressIndicator(modifier, color = cor, strokeWidth = 2.dp)
