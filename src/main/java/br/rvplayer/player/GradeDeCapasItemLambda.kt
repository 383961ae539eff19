/*
 * Draws one cell of a lazy cover grid: invoke takes the grid position, reads the card from items
 * and its history entry from porTitulo by the card's chave. A remembered press source feeds both
 * the click handler and a scale animation, so the cover shrinks while it is held. The aoVivo flag
 * switches the whole cell between a live channel layout and a catalogue layout: aspect ratio,
 * image scaling, what tap and long press do, and whether an EPG line or history and progress
 * appear under the title. Watched and favourite badges come from the vistos and favoritos sets.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

class GradeDeCapasItemLambda(private val items: List<Cartao>, private val porTitulo: Map<String, ItemHistorico>, private val aoVivo: Boolean, private val aoDetalhar: (Cartao) -> Unit, private val aoFavoritar: (Cartao) -> Unit, private val aoTocar: (Cartao) -> Unit, private val cacheEpg: CacheDeEpg, private val conta: Conta?, private val historicoCarregado: Boolean, private val vistos: Set<String>, private val favoritos: Set<String>) {
    @Composable
    operator fun invoke(escopo: LazyGridItemScope, index: Int) {
        // index must be a valid position in items; the list access throws otherwise.
        var item = items[index]
        // Null when porTitulo has no entry for this chave; that null decides whether the
        // last-episode line and the progress block below appear.
        var visto = porTitulo[item.chave]
        // Remembered so the same source survives recomposition; it is shared by combinedClickable
        // and the pressed-state read, which is how a press reaches the scale animation.
        var fonte_pressao = remember { MutableInteractionSource() }
        // While pressed the target is 0.955, so the cover shrinks by about 4.5%, and it eases back
        // to 1.0 over 160 ms on release.
        var escala = animateFloatAsState(
            targetValue = if (fonte_pressao.collectIsPressedAsState().value) 0.955f else 1.0f,
            animationSpec = tween(160),
            label = "capa"
        )
        // Só o primeiro item da grade recebe o foco de entrada na TV
        var itemModifier = Modifier.surgirAoEntrar().then(if (index == 0) {
            Modifier.portaDaGradeTv()
        } else {
            Modifier
        })
        // Keyed on the item and the callbacks, so the lambda is rebuilt when any of them changes;
        // for a live channel a long press favourites it, otherwise it opens details just as a tap
        // does.
        var aoSegurar = remember(aoVivo, aoDetalhar, item, aoFavoritar) {
            { if (aoVivo) aoFavoritar(item) else aoDetalhar(item) }
        }
        // A tap plays a live channel directly; for any other card both tap and long press open
        // details.
        var aoClicar = remember(aoVivo, aoDetalhar, item, aoTocar) {
            { if (aoVivo) aoTocar(item) else aoDetalhar(item) }
        }
        // With indication null there is no default ripple, so the scale is the only visual press
        // feedback.
        Column(modifier = itemModifier.focoTv(item.chave).combinedClickable(interactionSource = fonte_pressao, indication = null, onClick = aoClicar, onLongClick = aoSegurar), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Box(modifier = Modifier, contentAlignment = Alignment.TopStart) {
                CapaCarregando(url = item.capa, contentDescription = item.nome, modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(if (aoVivo) {
                        // Live channels use a 16:9 frame, everything else a 2:3 poster frame.
                        16.0f / 9
                    } else {
                        0.66666666f
                    })
                    .capaDeOrigem("grade:" + item.chave)
                    .scale(escala.value)
                    .clip(RoundedCornerShape(7.dp))
                    .background(Cores.superficie)
                    .then(if (aoVivo) {
                        Modifier.padding(12.dp)
                    } else {
                        Modifier
                    }), contentScale = if (aoVivo) {
                    ContentScale.Fit
                } else {
                    ContentScale.Crop
                })
                // The watched check is only for tipo "movie"; a series whose chave is in vistos
                // gets no badge.
                if (item.tipo == "movie") {
                    if (vistos.contains(item.chave)) {
                        SeloDoTrilho(Modifier.align(Alignment.TopEnd)) {
                            Icon(Icons.Filled.Check, contentDescription = null)
                        }
                    }
                }
                // The favourite star applies to any type and sits at the top-left, opposite the
                // watched check.
                if (favoritos.contains(item.chave)) {
                    SeloDoTrilho(Modifier.align(Alignment.TopStart)) {
                        Icon(Icons.Filled.Star, contentDescription = null)
                    }
                }
            }
            Spacer(Modifier.height(5.dp))
            Text(text = item.nome, style = Tipo.corpo.copy(fontSize = 10.5.sp.tamanhoTv(18.sp), lineHeight = 14.sp.tamanhoTv(20.sp)), overflow = TextOverflow.Ellipsis, maxLines = 2)
            if (aoVivo) {
                var no_ar = lembrarNoAr(cache = cacheEpg, conta = conta, streamId = item.id)
                LinhaNoAr(no_ar, modifier = Modifier.padding(top = 3.dp))
            }
            if (!aoVivo) {
                // Shown once history has loaded, or earlier if an entry is already known; with
                // historicoCarregado false and visto null nothing is added.
                if (historicoCarregado || visto != null) {
                    Spacer(Modifier.height(4.dp))
                    // The last-episode line needs both a series and a history entry, while
                    // IndicadorProgresso is also called with a null visto when history has loaded
                    // without an entry.
                    if (item.tipo == "series" && visto != null) {
                        Text(text = "Último: " + rotuloDeEpisodio(visto.temporada, visto.numero), style = Tipo.miudo, overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                    IndicadorProgresso(visto)
                }
            }
        }
    }
}
