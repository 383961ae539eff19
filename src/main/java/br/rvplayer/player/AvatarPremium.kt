/*
 * Draws a round avatar that gains a frame, a margin and a crown when premium, plus a scrollable
 * picker for that frame. The avatar wraps the caller's content in an inner box clipped to a
 * circle, and the picker marks the session's visible frame and reports taps back to the session.
 */
package br.rvplayer.player

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Avatar circular de [tamanho]. Com [premium], ganha a moldura [moldura], uma folga de 6.dp
 * em volta e a coroa na borda.
 */
@Composable
fun AvatarPremium(
    premium: Boolean,
    moldura: MolduraDoAvatar,
    tamanho: Dp,
    modifier: Modifier = Modifier,
    conteudo: @Composable BoxScope.() -> Unit,
) {
    // The outer box has no size of its own, so it takes the inner box's size: tamanho plus 6.dp on
    // each side when premium (48.dp becomes 60.dp), which leaves room for the crown.
    Box(modifier, contentAlignment = Alignment.Center) {
        // Padding comes before size, so the gap lies outside the circle, and the frame modifier
        // runs before clip.
        Box(
            Modifier
                .padding(if (premium) 6.dp else 0.dp)
                .size(tamanho)
                .then(if (premium) Modifier.molduraPremium(moldura) else Modifier)
                .clip(CircleShape),
            contentAlignment = Alignment.Center,
            content = conteudo,
        )
        if (premium) {
            // The same 6.dp as the padding is passed, so the crown is placed within that gap.
            CoroaNaBorda(tamanho, 6.dp)
        }
    }
}

// =================================================================================================================
//  CONFIGURAÇÕES
// =================================================================================================================

/** Linha rolável com uma pílula por moldura; a visível fica marcada. */
@Composable
fun EscolhaDeMoldura(sessao: SessaoViewModel) {
    Row(
        Modifier.horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // Pills follow the enum's declaration order.
        for (moldura in MolduraDoAvatar.entries) {
            // A pill is marked only when its entry equals the session's visible frame, so at most
            // one pill is marked.
            Pilula(moldura.rotulo, sessao.molduraVisivel == moldura) {
                sessao.trocarMoldura(moldura)
            }
        }
    }
}
