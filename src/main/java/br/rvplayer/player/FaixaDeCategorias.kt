/*
 * Builds the catalogue's top controls: a round watch-together button and a horizontally scrolling
 * strip of category chips that ends with a manage chip. Each chip is a Pilula, marked selected
 * when its category id equals the selected id string, and it reports a tap back by that id. The
 * strip watches its own list state to know whether it can scroll either way. On TV it lays
 * gradient boxes over both ends, sized to the row's measured height, and fades them in and out
 * with those flags.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

// Round "watch together" button at the top of the catalogue; shrinks slightly while pressed.
@Composable
fun AcaoDoTopo(emSala: Boolean, aoEntrarEmSala: () -> Unit) {
    // One interaction source feeds both the clickable and the pressed-state collector, so the
    // scale reacts to the same presses that trigger the click; with indication null, the scale is
    // the only press feedback.
    val interacao = remember { MutableInteractionSource() }
    val pressionado by interacao.collectIsPressedAsState()
    // While pressed, the scale animates to 0.88 over 150 ms and returns to 1 on release.
    val escala by animateFloatAsState(
        targetValue = if (pressionado) 0.88f else 1f,
        animationSpec = tween(durationMillis = 150, easing = SAIDA),
        label = "escalaTopo",
    )
    Box(
        modifier = Modifier
            .size(alvoTv(40.dp))
            .scale(escala)
            .clip(CircleShape)
            .background(if (emSala) Cores.acento.copy(alpha = 0.16f) else Color.Transparent)
            .focoTv(forma = CircleShape)
            .clickable(interactionSource = interacao, indication = null) { aoEntrarEmSala() }
            .semantics { contentDescription = if (emSala) "Na sala" else "Sala" },
        contentAlignment = Alignment.Center,
    ) {
        // The icon tint follows emSala, matching the accent background and the "Na sala"
        // description above.
        IconeAssistirJunto(
            Modifier.size(21.dp),
            if (emSala) Cores.acento else Cores.fraco,
        )
    }
}

// Chip de uma categoria da faixa; a escolhida fica marcada.
@Composable
private fun ChipCategoria(categoria: Categoria, selecionada: Boolean, aoClicar: () -> Unit) =
    Pilula(categoria.nome, selecionada, aoTocar = aoClicar)

// Último chip da faixa: abre a gestão das categorias.
@Composable
private fun BotaoGerenciarCategorias(rotulo: String, aoGerenciar: () -> Unit) = Pilula(rotulo, false, aoTocar = aoGerenciar)

// Horizontal strip of categories; on TV, edge fades show when the row can scroll further.
@Composable
private fun FaixaDeCategorias(
    aba: Aba,
    rotulo: String,
    selecionada: String,
    categorias: List<Categoria>,
    aoSelecionar: (String) -> Unit,
    aoGerenciar: () -> Unit,
) {
    val estado = rememberLazyListState()
    val ehTv = LocalEhTv.current
    // derivedStateOf limits recomposition to the moments the boolean flips, not every scroll
    // offset change.
    val podeVoltar by remember { derivedStateOf { estado.canScrollBackward } }
    val podeAvancar by remember { derivedStateOf { estado.canScrollForward } }
    // Each edge fade animates between 0 and 1 over 220 ms as scrolling in that direction becomes
    // possible or impossible.
    val alfaEsquerda by animateFloatAsState(
        targetValue = if (podeVoltar) 1f else 0f,
        animationSpec = tween(220),
        label = "fadeEsquerda",
    )
    val alfaDireita by animateFloatAsState(
        targetValue = if (podeAvancar) 1f else 0f,
        animationSpec = tween(220),
        label = "fadeDireita",
    )
    // Starts at 0 until onSizeChanged reports the row's real height, and the overlays stay hidden
    // until then.
    var alturaPx by remember { mutableStateOf(0) }
    val alturaDp = with(LocalDensity.current) { alturaPx.toDp() }
    Box {
        LazyRow(
            modifier = Modifier
                .desceParaGradeTv()
                .onSizeChanged { alturaPx = it.height }
                .esmaecerPontas(estado, 30.dp),
            state = estado,
            contentPadding = PaddingValues(
                start = 18.dp,
                top = 10.dp,
                end = 18.dp,
                bottom = if (LocalEhTv.current) 2.dp else 10.dp,
            ),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            // Keying by id keeps chip identity across list changes; LazyRow rejects duplicate
            // keys, so category ids must be unique.
            items(categorias, key = { it.id }) { categoria ->
                ChipCategoria(
                    categoria = categoria,
                    selecionada = categoria.id == selecionada,
                    aoClicar = { aoSelecionar(categoria.id) },
                )
            }
            // The manage chip is always the last item, even when the category list is empty.
            item {
                BotaoGerenciarCategorias(rotulo, aoGerenciar)
            }
        }
        // The overlays are declared after the LazyRow inside the same Box, so they draw on top of
        // the chips at both ends.
        if (ehTv && alturaPx > 0) {
            // The left overlay runs from the background colour to transparent across 30 dp, the
            // same width passed to esmaecerPontas, and takes the row's full measured height.
            Box(
                Modifier
                    .align(Alignment.CenterStart)
                    .height(alturaDp)
                    .width(30.dp)
                    .alpha(alfaEsquerda)
                    .background(Brush.horizontalGradient(listOf(Cores.fundo, Color.Transparent)))
            )
            // The right overlay mirrors the left one, turning opaque toward the end edge while the
            // row can still scroll forward.
            Box(
                Modifier
                    .align(Alignment.CenterEnd)
                    .height(alturaDp)
                    .width(30.dp)
                    .alpha(alfaDireita)
                    .background(Brush.horizontalGradient(listOf(Color.Transparent, Cores.fundo)))
            )
        }
    }
}
