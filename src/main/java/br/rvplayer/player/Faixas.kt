/*
 * Draws the header of a content row: a tinted square holding a glyph, a one-line title with an
 * optional "NOVO" badge and an optional subtitle, and an optional focusable "Ver tudo ›" shortcut
 * at the right. The row's EstiloDaFaixa picks both the accent color and the glyph, and that accent
 * then tints the square's background, the glyph and the badge. A separate modifier makes any
 * content fade in while sliding up when it first enters composition.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Cores próprias de faixas específicas que não entram no conjunto
 * compartilhado da interface.
 */
private val AZUL_DAS_LISTAS = Color(0xFF8AB4F8)
/**
 * In this file these two colors are used only by the LISTA and RECOMENDACAO branches of the accent
 * choice below.
 */
private val ROSA_DAS_RECOMENDACOES = Color(0xFFF29BBC)

/** Rótulo de faixa: glifo + título + atalho discreto. */
@Composable
fun CabecalhoDeFaixa(
    titulo: String,
    estilo: EstiloDaFaixa,
    modifier: Modifier = Modifier,
    subtitulo: String? = null,
    acao: (() -> Unit)? = null,
) {
    // As an expression, this when must cover every EstiloDaFaixa value, so a new style will not
    // compile until it gets an accent here; styles may share one, as CONTINUAR with RECENTES and
    // QUARENTA with FAVORITOS do.
    val acento = when (estilo) {
        EstiloDaFaixa.CONTINUAR, EstiloDaFaixa.RECENTES -> Cores.acento
        EstiloDaFaixa.QUARENTA, EstiloDaFaixa.FAVORITOS -> Cores.alinhando
        EstiloDaFaixa.LISTA -> AZUL_DAS_LISTAS
        EstiloDaFaixa.RECOMENDACAO -> ROSA_DAS_RECOMENDACOES
        EstiloDaFaixa.COLECAO -> Cores.texto
    }
    Row(modifier = modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Box(
            modifier = Modifier
                .size(tamanhoTvDp(28.dp, 34.dp))
                // Fundo tênue no tom do elemento: alguns glifos são monocromáticos
                // e sem fundo ficariam sem cor nenhuma.
                .background(acento.copy(alpha = 0.16f), RoundedCornerShape(9.dp)),
            contentAlignment = Alignment.Center,
        ) {
            // One size modifier is shared by every glyph branch, so all glyphs fill the same area
            // inside the square.
            val icone = Modifier.size(tamanhoTvDp(16.dp, 19.dp))
            when (estilo) {
                EstiloDaFaixa.CONTINUAR -> IconePlay(icone, acento)
                EstiloDaFaixa.RECENTES -> IconeRelogio(icone, acento)
                // QUARENTA draws the same clock as RECENTES; only the accent (Cores.alinhando
                // instead of Cores.acento) tells them apart.
                EstiloDaFaixa.QUARENTA -> IconeRelogio(icone, acento)
                EstiloDaFaixa.FAVORITOS -> IconeEstrela(icone, acento, preenchido = true)
                EstiloDaFaixa.LISTA -> IconeBandeira(icone, acento, preenchido = true)
                // RECOMENDACAO always asks for the glyph of one fixed category name, while COLECAO
                // below passes the row's own title, so a collection's glyph follows whatever title
                // it is given.
                EstiloDaFaixa.RECOMENDACAO -> IconeDaCategoria("Lançamentos", icone, acento)
                EstiloDaFaixa.COLECAO -> IconeDaCategoria(titulo, icone, acento)
            }
        }
        Spacer(Modifier.width(10.dp))
        // The weight lets this column take only the width left over by the square, the spacer and
        // the shortcut, so a long title is cut with an ellipsis instead of pushing the shortcut
        // off the row.
        Column(modifier = Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = titulo,
                    style = Tipo.corpo.copy(fontSize = 16.sp.tamanhoTv(19.sp), fontWeight = FontWeight.SemiBold),
                    modifier = Modifier.weight(1f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Only RECENTES rows get the badge, a solid accent fill with text in the
                // background color.
                if (estilo == EstiloDaFaixa.RECENTES) {
                    Spacer(Modifier.width(8.dp))
                    Text(
                        "NOVO",
                        style = Tipo.miudo.copy(
                            fontSize = 9.5.sp,
                            fontWeight = FontWeight.Bold,
                            letterSpacing = 0.8.sp,
                            color = Cores.fundo,
                        ),
                        modifier = Modifier
                            .background(acento, RoundedCornerShape(4.dp))
                            .padding(horizontal = 5.dp, vertical = 1.dp),
                    )
                }
            }
            // With a null subtitle no second line is emitted at all, so the header keeps a
            // single-line height.
            if (subtitulo != null) {
                Text(
                    text = subtitulo,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = Tipo.miudo,
                )
            }
        }
        // The focus flag is remembered inside this branch, so it is dropped if the row is
        // recomposed without an action.
        if (acao != null) {
            // Atalho "Ver tudo ›": ganha fundo e cor de destaque enquanto está focado.
            var focado by remember { mutableStateOf(false) }
            // Clip comes before background so the focus fill gets rounded corners; padding comes
            // last so the padded area is clickable too; with indication null the only visual
            // feedback is the focus color swap.
            Text(
                text = "Ver tudo ›",
                style = Tipo.miudo.copy(
                    color = if (focado) AcesoTv.conteudo else Cores.acento,
                    fontWeight = FontWeight.Medium,
                ),
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(if (focado) AcesoTv.fundo else Color.Transparent)
                    .focoTv(forma = RoundedCornerShape(8.dp), emFoco = { focado = it })
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        onClick = { acao() },
                    )
                    .padding(horizontal = 8.dp, vertical = 6.dp),
            )
        }
    }
}


/**
 * Surge ao entrar: 340ms com a curva de saída, vindo de 18dp abaixo.
 * Só opacidade/translação -- sem reflow de layout. Com movimento reduzido,
 * o modificador fica como está.
 */
fun Modifier.surgirAoEntrar(): Modifier = composed {
    // With reduced motion the factory adds nothing and creates no animation state.
    if (Movimento.reduzido) return@composed this
    val t = remember { Animatable(0f) }
    // Keyed on Unit, the effect starts once when the element enters composition and is not
    // restarted by recomposition.
    LaunchedEffect(Unit) { t.animateTo(1f, tween(340, easing = SAIDA)) }
    // Reading t.value inside the layer block only redraws the layer; for example at t = 0.5 alpha
    // is 0.5 and the offset is 9dp down, reaching 0dp at t = 1.
    graphicsLayer {
        alpha = t.value
        translationY = (1f - t.value) * 18.dp.toPx()
    }
}
