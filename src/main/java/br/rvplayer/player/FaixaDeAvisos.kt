package br.rvplayer.player

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay

/**
 * The default creates a fresh Avisos when no provider exists. Because it is static, replacing the
 * provided value recomposes the whole subtree.
 */
val LocalAvisos = staticCompositionLocalOf { Avisos() }

// Tempos do toast. Aviso com ação fica mais na tela (dá tempo de clicar), exceto
// na TV, onde o botão de ação não aparece; erro também fica um pouco mais.
private const val DURACAO_MS = 2_600L
private const val DURACAO_COM_ACAO_MS = 4_600L
private const val DURACAO_ERRO_MS = 3_800L

/** Margem inferior do toast da TV. */
val MARGEM_DO_AVISO_TV = 36.dp

/**
 * Barramento de avisos de dentro de uma sessão TV: a faixa de avisos do
 * [LocalAvisos] atual, erguida [MARGEM_DO_AVISO_TV] acima da base.
 */
@Composable
fun AvisosDaJanelaTv(modifier: Modifier = Modifier) {
    FaixaDeAvisos(
        avisos = LocalAvisos.current,
        modifier = modifier.padding(bottom = MARGEM_DO_AVISO_TV)
    )
}

/**
 * Faixa de avisos (toast discreto) pintada sobre o conteúdo do app. Aparece ao
 * centro-baixo, se dissolve sozinha após o tempo do aviso e, fora da TV, pode ser
 * dispensada com um toque.
 */
@Composable
fun FaixaDeAvisos(avisos: Avisos, modifier: Modifier = Modifier) {
    val aviso = avisos.atual
    val naTv = LocalEhTv.current
    // Reinicia o timer a cada aviso novo (id), não só na primeira exibição do campo.
    LaunchedEffect(aviso?.id) {
        // When the aviso is cleared, the effect restarts with a null key and starts no timer.
        val atual = aviso ?: return@LaunchedEffect
        // Na TV o botão de ação não aparece, então não há por que esperar mais.
        val duracao = when {
            atual.acao != null && !naTv -> DURACAO_COM_ACAO_MS
            atual.erro -> DURACAO_ERRO_MS
            else -> DURACAO_MS
        }
        delay(duracao)
        // Checks the id again after the delay so a timer that outlived its aviso never dismisses a
        // newer one that took its place.
        if (avisos.atual?.id == atual.id) avisos.dispensar()
    }
    Box(modifier.fillMaxWidth(), contentAlignment = Alignment.BottomCenter) {
        // The slide offsets are fractions of the toast height: a 48 px toast enters from 24 px
        // below and leaves by 16 px.
        AnimatedVisibility(
            visible = aviso != null,
            enter = fadeIn(Movimento.entrada()) +
                slideInVertically(Movimento.entrada()) { it / 2 },
            exit = fadeOut(Movimento.saida()) +
                slideOutVertically(Movimento.saida()) { it / 3 }
        ) {
            // Mantém a última mensagem visível desenhada durante a saída da animação.
            var ultimo by remember { mutableStateOf(aviso) }
            LaunchedEffect(aviso) {
                if (aviso != null) ultimo = aviso
            }
            // During the exit animation `aviso` is already null, so the last non-null one is drawn
            // instead; if neither exists, nothing is drawn.
            val exibido = aviso ?: ultimo ?: return@AnimatedVisibility
            // Only outside the TV is the whole toast tappable, with no ripple; on the TV it closes
            // only by its timer.
            Row(
                modifier = Modifier
                    .padding(horizontal = 18.dp)
                    .clip(RoundedCornerShape(14.dp))
                    .background(Cores.elevada)
                    .border(1.dp, Cores.linha, RoundedCornerShape(14.dp))
                    .then(
                        if (naTv) Modifier
                        else Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { avisos.dispensar() }
                    )
                    .padding(start = 15.dp, top = 12.dp, end = 6.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Sucesso ganha ✓; erro e aviso comum, um ponto colorido.
                if (exibido.sucesso) {
                    IconeCheck(Modifier.size(tamanhoTvDp(16.dp, 20.dp)), Cores.sincronizado)
                } else {
                    Box(
                        modifier = Modifier
                            .size(7.dp)
                            .clip(CircleShape)
                            .background(if (exibido.erro) Cores.erro else Cores.acento)
                    )
                }
                Spacer(modifier = Modifier.width(11.dp))
                // Na TV o texto do toast também cresce.
                Text(
                    text = exibido.texto,
                    style = Tipo.corpo.copy(
                        fontSize = 12.5.sp.tamanhoTv(18.sp),
                        lineHeight = 17.sp.tamanhoTv(20.sp)
                    ),
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false)
                )
                val rotulo = exibido.rotuloDaAcao
                val acao = exibido.acao
                // The button needs both a label and an action; with only one of them it is not
                // shown, and it is never shown on the TV.
                if (!naTv && rotulo != null && acao != null) {
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = rotulo,
                        style = Tipo.corpo.copy(
                            color = Cores.acento,
                            fontSize = 12.5.sp.tamanhoTv(18.sp),
                            fontWeight = FontWeight.SemiBold
                        ),
                        modifier = Modifier
                            .clip(RoundedCornerShape(9.dp))
                            .clickable(
                                interactionSource = remember { MutableInteractionSource() },
                                indication = null
                            ) {
                                // The action runs first and the toast closes afterwards, so
                                // tapping the button also dismisses the aviso.
                                acao.invoke()
                                avisos.dispensar()
                            }
                            .padding(horizontal = 10.dp, vertical = 4.dp)
                    )
                } else {
                    // Without the action button this 9 dp plus the row's 6 dp end padding gives 15
                    // dp, matching the 15 dp start padding.
                    Spacer(modifier = Modifier.width(9.dp))
                }
            }
        }
    }
}
