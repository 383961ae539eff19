package br.rvplayer.player

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Row height plus gap sets the scroll step, 46 + 4 = 50 dp. This matches the real row pitch only
 * while every row uses this height and spacedBy uses the same gap.
 */
private val ALTURA_DO_BOTAO_DA_FICHA: Dp = 46.dp
private val VAO_DOS_BOTOES_DA_FICHA: Dp = 4.dp

/** Os botões da ficha, com scroll dinâmico conforme o botão focado. */
@Composable
private fun BotoesDaFichaTv(
    botoes: List<BotaoDaFicha>,
    requesterBotoes: Any?,
    modifier: Modifier,
) {
    // Index of the last focused button. Starting at 0 keeps the column unshifted until focus
    // passes index 2. Focus on index 4 shifts it up (4 − 2) × 50 = 100 dp.
    var foco by remember { mutableIntStateOf(0) }
    // A partir do terceiro botão focado, a coluna sobe uma linha por botão.
    val deslocamento by animateDpAsState(
        targetValue = (ALTURA_DO_BOTAO_DA_FICHA + VAO_DOS_BOTOES_DA_FICHA) * (foco - 2).coerceAtLeast(0),
        animationSpec = Movimento.resposta(),
        label = "botoesDaFicha",
    )

    // Clipping hides the rows that the negative offset pushes above the box.
    Box(modifier.fillMaxWidth().clipToBounds()) {
        Column(
            modifier = Modifier
                .offset { IntOffset(0, -deslocamento.roundToPx()) }
                .padding(vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(VAO_DOS_BOTOES_DA_FICHA),
        ) {
            botoes.forEachIndexed { i, botao ->
                LinhaTv(
                    aoTocar = botao.aoTocar,
                    modifier = Modifier
                        .height(ALTURA_DO_BOTAO_DA_FICHA)
                        .onFocusChanged {
                            // Only gaining focus updates the index, so focus leaving the buttons
                            // keeps the current scroll position.
                            if (it.isFocused) {
                                foco = i
                            }
                        }.then(if (i == 0) Modifier.focoInicialTv(requesterBotoes) else Modifier),
                    principal = botao.principal,
                ) { focado ->
                    val corAtual = LocalContentColorTv(focado)
                    // A fixed 22 dp slot keeps labels aligned even when a button has no icon.
                    Box(modifier = Modifier.size(22.dp), contentAlignment = Alignment.Center) {
                        botao.icone?.invoke(corAtual)
                    }
                    Spacer(modifier = Modifier.width(14.dp))
                    Text(
                        text = botao.rotulo,
                        modifier = Modifier.weight(1f),
                        style = Tipo.corpo.copy(
                            color = corAtual,
                            fontSize = 16.sp,
                            fontWeight = if (botao.principal) FontWeight.SemiBold else FontWeight.Normal,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}
