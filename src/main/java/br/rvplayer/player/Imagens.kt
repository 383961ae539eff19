/*
 * Picks artwork sources and draws them with Coil. It moves to the next source when a load fails or
 * returns an image with a width or height of 1 to 15 pixels. capasDe and fundosDe build ordered
 * source lists with blanks and duplicates removed, and lembrarCapasDe remembers one for a history
 * item from the composition-local catalog map and a cached detail background. ImagemComReserva and
 * ImagemDeitada keep an attempt index that restarts when the list changes. ImagemDeitada and
 * CapaCarregando show the esqueleto shimmer while loading, and pulsoAoMudar briefly enlarges
 * content when a watched value changes.
 */
package br.rvplayer.player

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.BiasAlignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.drawWithCache
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/**
 * Imagens da UI: reserva quando a capa falha ou é miniatura inválida e
 * esqueleto enquanto carrega.
 */

internal val LocalCatalogoPorChave = compositionLocalOf<Map<String, Cartao>> { emptyMap() }

/** Capas candidatas de um item: fundo, histórico, catálogo, e então capa da série. */
internal fun capasDe(item: ItemHistorico, porChave: Map<String, Cartao>, fundo: String? = null): List<String> {
    // Blank covers and any starting with "file:" are dropped, so a local file path never enters
    // the list.
    val capaLocal = item.capa.takeIf { it.isNotBlank() && !it.startsWith("file:") }
    val doCatalogo = porChave[item.chave]?.capa
    // The series cover is looked up under "series:" plus the series id; a null or blank id skips
    // the lookup.
    val deSerie = item.serieId?.takeIf { it.isNotBlank() }?.let { porChave["series:$it"]?.capa }
    // List order sets precedence, and distinct keeps the first copy. If the catalog cover equals
    // the history cover, it appears once, in the history slot.
    return listOf(fundo, capaLocal, doCatalogo, deSerie).filterNotNull().filter { it.isNotBlank() }.distinct()
}
/** Fontes do player: fundo do detalhe → capa grande do detalhe → capa dada. */
internal fun fundosDe(detalhe: Detalhe?, capa: String?): List<String> =
    listOfNotNull(detalhe?.fundo, detalhe?.capaGrande, capa)
        .filter { it.isNotBlank() }
        .distinct()



/** Capa com fallback: tenta a próxima fonte da lista se a anterior erra. */
@Composable
internal fun ImagemComReserva(
    fontes: List<String>,
    modifier: Modifier = Modifier,
    alignment: Alignment = Alignment.Center,
    contentDescription: String? = null
) {
    // Index of the source being tried, keyed on fontes so a new list starts again from its first
    // entry; each failure or tiny image adds one.
    var tentativa by remember(fontes) { mutableIntStateOf(0) }
    // Once the index passes the last source, nothing is drawn; an empty list draws nothing from
    // the start.
    val fonte = fontes.getOrNull(tentativa) ?: return
    AsyncImage(
        model = fonte,
        contentDescription = contentDescription,
        modifier = modifier,
        // O Coil aceita a imagem mesmo se for vazia. Miniaturas minúsculas do
        // painel são tratadas como inválidas para a precedência real ser usada.
        onSuccess = { state ->
            val drawable = state.result.drawable
            val semTamanho = (drawable.intrinsicWidth in 1..15) ||
                (drawable.intrinsicHeight in 1..15)
            if (semTamanho) tentativa++
        },
        onError = { tentativa++ },
        contentScale = ContentScale.Crop,
        alignment = alignment
    )
}

/**
 * Without a provider for LocalCatalogoPorChave, the map is empty, so only the item's own cover and
 * a cached background can appear. The list is rebuilt only when the item, the map or the
 * background changes.
 */
@Composable
internal fun lembrarCapasDe(item: ItemHistorico): List<String> {
    val porChave = LocalCatalogoPorChave.current
    // A cached detail background, when present, is tried before every other cover.
    val fundo = CacheDeDetalhes.de(chaveDoCatalogo(item))?.fundo
    return remember(item, porChave, fundo) { capasDe(item, porChave, fundo) }
}

/** Arte deitada com reserva em gradiente; sem fonte, mostra o título se `buscarMidia`. */
@Composable
internal fun ImagemDeitada(
    fontes: List<String>,
    titulo: String,
    modifier: Modifier = Modifier,
    buscarMidia: Boolean = true
) {
    var tentativa by remember(fontes) { mutableIntStateOf(0) }
    // Both states reset with fontes, so a new list shows the skeleton again while its first source
    // loads.
    var carregando by remember(fontes) { mutableStateOf(true) }
    val fonte = fontes.getOrNull(tentativa)
    Box(
        modifier
            .background(Cores.elevada),
        contentAlignment = Alignment.TopStart
    ) {
        // With no source left, buscarMidia chooses between a bare gradient and a gradient carrying
        // the title.
        if (fonte == null && !buscarMidia) {
            // Sem fonte: só o gradiente de reserva.
            Box(
                Modifier
                    .fillMaxSize()
                    .background(
                        Brush.linearGradient(
                            colors = listOf(Color(0xFF1C2027), Cores.acento.copy(alpha = .45f))
                        )
                    )
            )
        } else {
            // Sem fonte, o gradiente leva o título; com fonte, o esqueleto
            // aparece até a imagem carregar.
            if (fonte == null) {
                BoxWithConstraints(
                    Modifier
                        .fillMaxSize()
                        .background(
                            Brush.linearGradient(
                                colors = listOf(Color(0xFF1C2027), Cores.acento.copy(alpha = .45f))
                            )
                        )
                        .padding(8.dp),
                    contentAlignment = Alignment.BottomStart
                ) {
                    // Narrower than 150 dp, the title drops from 13 sp to 9 sp with tighter line
                    // height and bottom padding.
                    val compacto = maxWidth < 150.dp
                    Text(
                        titulo,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis,
                        style = Tipo.corpo.copy(
                            color = Color.White,
                            fontSize = if (compacto) 9.sp else 13.sp,
                            lineHeight = if (compacto) 11.sp else 16.sp,
                            fontWeight = FontWeight.SemiBold
                        ),
                        modifier = Modifier.padding(bottom = if (compacto) 2.dp else 6.dp)
                    )
                }
            } else {
                // Composed before AsyncImage inside the Box, so the skeleton sits behind the image
                // until a valid load sets carregando to false.
                if (carregando) Box(Modifier.fillMaxSize().esqueleto())
                // Uses the same 1..15 pixel rule as ImagemComReserva. An error sets carregando
                // back to true so the skeleton covers the next attempt, and the vertical bias of
                // -0.35 keeps the crop nearer the top.
                AsyncImage(fonte, titulo, Modifier.fillMaxSize(),
                    onSuccess = { state ->
                        val drawable = state.result.drawable
                        if (drawable.intrinsicWidth in 1..15 || drawable.intrinsicHeight in 1..15) tentativa++
                        else carregando = false
                    },
                    onError = { carregando = true; tentativa++ },
                    contentScale = ContentScale.Crop, alignment = BiasAlignment(0f, -0.35f)
                )
            }
        }
    }
}

internal fun Modifier.esqueleto(): Modifier = composed {
    // With reduced motion, the modifier is just a static fill with no animation.
    if (Movimento.reduzido) return@composed background(Cores.elevada)
    val transicao = rememberInfiniteTransition(label = "esqueleto")
    // passo runs linearly from -1 to 2 every 1300 ms, then jumps back to -1 and repeats.
    val passo by transicao.animateFloat(
        initialValue = -1f, targetValue = 2f,
        animationSpec = infiniteRepeatable(tween(1300, easing = LinearEasing), RepeatMode.Restart),
        label = "passoEsqueleto"
    )
    // As cores do tema são lidas fora do desenho e capturadas pelo lambda.
    val base = Cores.elevada
    val realce = Cores.linha.copy(alpha = .55f)
    drawWithCache {
        onDrawBehind {
            val largura = size.width
            // For a 200-pixel width, the centre moves from -200 to 400. With a half band of 100,
            // the band starts at -300 to -100 and ends at 300 to 500, so it enters and leaves
            // entirely outside the box.
            val centro = largura * passo
            drawRect(base)
            // The highlight's gradient runs diagonally, from (centro - faixa, 0) to (centro +
            // faixa, height), fading to transparent at both ends.
            val faixa = largura * .5f
            drawRect(
                Brush.linearGradient(
                    listOf(Color.Transparent, realce, Color.Transparent),
                    start = Offset(centro - faixa, 0f),
                    end = Offset(centro + faixa, size.height)
                )
            )
        }
    }
}


/** Um único pulso ao mudar o valor observado. */
internal fun Modifier.pulsoAoMudar(valor: Any?): Modifier = composed {
    // The scale and the first-run flag are remembered, so they persist across recompositions of
    // the same element.
    val escala = remember { Animatable(1f) }
    var primeira by remember { mutableStateOf(true) }
    LaunchedEffect(valor) {
        // The first launch only clears the flag, so the initial value never pulses and only later
        // changes do.
        if (primeira) { primeira = false; return@LaunchedEffect }
        if (Movimento.reduzido) return@LaunchedEffect
        // The content grows to 112% in 120 ms, then springs back to 1. A new value cancels this
        // effect and starts another pulse from the current scale.
        escala.animateTo(1.12f, tween(120, easing = EaseOut))
        escala.animateTo(1f, spring(stiffness = Spring.StiffnessMediumLow))
    }
    // Scaling in the graphics layer changes only drawing, not layout, so neighbours do not move
    // during the pulse.
    graphicsLayer { scaleX = escala.value; scaleY = escala.value }
}

@Composable
fun CapaCarregando(
    url: String?,
    contentDescription: String?,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.Crop
) {
    // A null url starts with no skeleton. Success and error both remove it, and no other source is
    // tried here.
    var carregando by remember(url) { mutableStateOf(url != null) }
    AsyncImage(
        model = url,
        contentDescription = contentDescription,
        modifier = modifier.then(if (carregando) Modifier.esqueleto() else Modifier),
        onSuccess = { carregando = false },
        onError = { carregando = false },
        contentScale = contentScale
    )
}
