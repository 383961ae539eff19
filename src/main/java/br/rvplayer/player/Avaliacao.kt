/*
 * Decides when the player should ask for a rating and under which key that rating is stored, and
 * draws the rating controls. momentoDePerguntar and chaveDaAvaliacao are pure functions with no UI
 * state. BotoesDeAvaliacao draws one round button per Nota and chooses each icon through
 * IconeDaNota, which draws either the mirrored thumb or the heart. Each button keeps its own
 * emFoco flag, which the focoTv callback sets; that flag and the marked state set the button's
 * colours. PerguntaDeAvaliacao puts those buttons in an overlay banner with a title and a close
 * button, and BotaoRedondoDeAcao reuses the same round look for other actions.
 * LocalCategoriaDoTitulo returns null for every title unless a provider replaces it.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.math.abs
import kotlin.math.min

/**
 * A UI das avaliações: botões 👎 👍 ❤️ e a faixa "Gostou?" que o player mostra perto do fim.
 */

/** Resolve a categoria de um título; por padrão não conhece nenhuma (null). */
val LocalCategoriaDoTitulo: ProvidableCompositionLocal<(String) -> String?> =
    staticCompositionLocalOf { { null } }

// ─── Regras puras ───────────────────────────────────────────────────────────────────────────────

/** Conteúdos curtos demais não pedem avaliação. */
private const val AVALIACAO_MIN_DURACAO_MS = 300_000L

/**
 * Window before the end, in ms, for an episode that has another one after it. For a 1_500_000 ms
 * episode the question becomes possible from position 1_400_000.
 */
private const val AVALIACAO_JANELA_PROXIMO_MS = 100_000L

/**
 * Shorter window for an episode with nothing after it. The same 1_500_000 ms episode is asked
 * about only from position 1_460_000.
 */
private const val AVALIACAO_JANELA_SOLTO_MS = 40_000L

/**
 * Decide se vale pedir a nota agora. [tipo] é "movie" (filme) ou "series" (episódio de série).
 * Filmes são perguntados a partir de 93% da duração; episódios, numa janela antes do fim que é
 * maior quando [temProximo] indica que há outro episódio a seguir.
 */
fun momentoDePerguntar(
    tipo: String,
    posMs: Long,
    duracaoMs: Long,
    temProximo: Boolean,
): Boolean {
    // Anything shorter than 300_000 ms (five minutes) is never asked about, whatever its type or
    // position.
    if (duracaoMs < AVALIACAO_MIN_DURACAO_MS) return false
    val restante = duracaoMs - posMs
    // A position at or past the end (restante zero or negative) returns false for every type, so a
    // seek beyond the duration never triggers the question.
    if (restante <= 0) return false
    // The film threshold uses integer Long arithmetic: for 6_000_000 ms it is 6_000_000 * 93 / 100
    // = 5_580_000, so asking starts 420_000 ms before the end. Any tipo other than "movie" or
    // "series" never asks.
    return when (tipo) {
        "movie" -> posMs >= duracaoMs * 93 / 100
        "series" -> {
            // Worked case: with 80_000 ms left, an episode is asked about only when temProximo is
            // true, because 80_000 <= 100_000 but 80_000 > 40_000.
            val janela = if (temProximo) AVALIACAO_JANELA_PROXIMO_MS else AVALIACAO_JANELA_SOLTO_MS
            restante <= janela
        }
        else -> false
    }
}

/** Chave sob a qual a nota de um conteúdo é salva; episódios usam a série inteira. */
fun chaveDaAvaliacao(c: Conteudo): String =
    if (c.tipo == "series" && !c.serieId.isNullOrBlank()) {
        "series:${c.serieId}"
    } else {
        "${c.tipo}:${c.streamId}"
    }

/**
 * Botão redondo de ação com ícone e rótulo, no mesmo visual dos botões de avaliação.
 * [esmaecido] deixa o ícone menos brilhante (sobre foto); [compacto] reduz o botão, tira a borda
 * e o rótulo.
 */
@Composable
fun BotaoRedondoDeAcao(
    rotulo: String,
    selecionado: Boolean,
    cor: Color,
    aoTocar: () -> Unit,
    compacto: Boolean = false,
    esmaecido: Boolean = false,
    icone: @Composable (Color, Dp) -> Unit,
) {
    // The focoTv callback sets this flag. It drives the icon, border and background colours, and
    // it is the only visual feedback because the clickable has no indication.
    var emFoco by remember { mutableStateOf(false) }
    val trocaCor = if (esmaecido) Color.White.copy(alpha = 0.85f) else Cores.texto
    // A focused, unselected button uses the TV focus content colour. A selected button keeps cor
    // even while focused. Otherwise the icon is the plain text colour, or white at 85% when
    // esmaecido.
    val icone2 = when {
        emFoco && !selecionado -> AcesoTv.conteudo
        selecionado -> cor
        else -> trocaCor
    }
    // Focus takes priority over selection for the border. A compact button that is neither focused
    // nor selected gets a transparent border, which is how compacto removes the outline.
    val borda = when {
        emFoco -> AcesoTv.fundo
        selecionado -> cor
        compacto -> Color.Transparent
        else -> Cores.linha2
    }
    val destaque = CircleShape
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier
                .size(if (compacto) 34.dp else 44.dp)
                .clip(CircleShape)
                .background(if (emFoco) AcesoTv.fundo else Color.Transparent)
                .border(if (compacto) 1.dp else 1.5f.dp, borda, CircleShape)
                .focoTv(forma = destaque, emFoco = { emFoco = it })
                .semantics(mergeDescendants = false) { contentDescription = rotulo }
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = aoTocar,
                ),
            contentAlignment = Alignment.Center,
        ) {
            // The icon receives the computed colour and a size of 16 dp (compact) or 20 dp,
            // centred in a 34 or 44 dp circle.
            icone(icone2, if (compacto) 16.dp else 20.dp)
        }
        // The label appears only at full size, coloured cor when selected and Cores.fraco
        // otherwise.
        if (!compacto) {
            Spacer(Modifier.height(5.dp))
            Text(
                rotulo,
                style = Tipo.miudo.copy(
                    color = if (selecionado) cor else Cores.fraco,
                    fontSize = 10.5.sp,
                ),
            )
        }
    }
}

/** Posição horizontal como fração [r] da largura de [size]. */
private fun polegarX(size: Size, r: Float): Float = size.width * r

/** Fração de [size] na vertical; [up] espelha o polegar para baixo (o 👎). */
private fun polegarY(size: Size, up: Boolean, r: Float): Float = size.height * (if (up) 1f - r else r)

/**
 * Draws the thumb on a Canvas using fractions of its size, so it scales with the modifier.
 * polegarY maps each fraction r to r*height, or to (1-r)*height when up is true, so the same path
 * flips vertically. The thumb tip at r=0.14 lands near the top (👍) or near the bottom (👎). fill
 * selects a solid fill or a 1.6 dp round stroke for both the hand and the wrist.
 */
@Composable
fun IconePolegar(
    modifier: Modifier = Modifier.size(20.dp),
    tint: Color = Cores.fraco,
    up: Boolean = false, // false = 👍 · true = 👎 (espelhado, vai para baixo)
    fill: Boolean = false,
) {
    Canvas(modifier) {
        val p = size
        val stroke = Stroke(
            width = 1.6.dp.toPx(),
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        )
        // a mão com o polegar levantado
        val hand = Path().apply {
            // The outline starts at the wrist joint (0.36, 0.44) and rises to the thumb tip. It
            // curves back to (0.56, 0.42), runs out along the fingers to (0.86, 0.56), and drops
            // to the bottom edge at 0.88. It then returns to x 0.36, and close() joins it back to
            // the start.
            moveTo(polegarX(p, 0.36f), polegarY(p, up, 0.44f))
            lineTo(polegarX(p, 0.50f), polegarY(p, up, 0.14f))
            cubicTo(
                polegarX(p, 0.60f), polegarY(p, up, 0.12f),
                polegarX(p, 0.64f), polegarY(p, up, 0.22f),
                polegarX(p, 0.60f), polegarY(p, up, 0.34f),
            )
            lineTo(polegarX(p, 0.56f), polegarY(p, up, 0.42f))
            lineTo(polegarX(p, 0.80f), polegarY(p, up, 0.42f))
            cubicTo(
                polegarX(p, 0.88f), polegarY(p, up, 0.42f),
                polegarX(p, 0.90f), polegarY(p, up, 0.50f),
                polegarX(p, 0.86f), polegarY(p, up, 0.56f),
            )
            lineTo(polegarX(p, 0.76f), polegarY(p, up, 0.82f))
            cubicTo(
                polegarX(p, 0.74f), polegarY(p, up, 0.86f),
                polegarX(p, 0.70f), polegarY(p, up, 0.88f),
                polegarX(p, 0.66f), polegarY(p, up, 0.88f),
            )
            lineTo(polegarX(p, 0.36f), polegarY(p, up, 0.88f))
            close()
        }
        // The wrist drawn next covers the hand's vertical range, 0.44 to 0.88. Mirroring swaps
        // which end is higher, so its top takes the min and its height the abs difference. At 20
        // px height, up=false gives top 8.8 and height 8.8; up=true gives top 2.4 and height 8.8.
        drawPath(hand, tint, style = if (fill) Fill else stroke)
        // o punho: retângulo arredondado à esquerda, na mesma altura da mão
        drawRoundRect(
            tint,
            topLeft = Offset(polegarX(p, 0.12f), min(polegarY(p, up, 0.44f), polegarY(p, up, 0.88f))),
            size = Size(polegarX(p, 0.16f), abs(polegarY(p, up, 0.88f) - polegarY(p, up, 0.44f))),
            cornerRadius = CornerRadius(2.dp.toPx()),
            style = if (fill) Fill else stroke,
        )
    }
}

/** O ❤️ desenhado à mão. */
@Composable
fun IconeCoracao(
    modifier: Modifier = Modifier.size(20.dp),
    tint: Color = Cores.fraco,
    fill: Boolean = false,
) {
    // The heart is two cubic curves joining the bottom point (0.5w, 0.84h) and the top notch
    // (0.5w, 0.32h). One bulges left and one right, with mirrored control points, so the shape is
    // symmetric about the vertical centre.
    Canvas(modifier) {
        val w = size.width
        val h = size.height
        val coracao = Path().apply {
            moveTo(w * 0.5f, h * 0.84f)
            cubicTo(w * 0.10f, h * 0.56f, w * 0.14f, h * 0.14f, w * 0.5f, h * 0.32f)
            cubicTo(w * 0.86f, h * 0.14f, w * 0.90f, h * 0.56f, w * 0.5f, h * 0.84f)
            close()
        }
        // Filled when fill is true; otherwise a 1.6 dp stroke with round joins, the same line
        // width as the thumb.
        drawPath(coracao, tint, style = if (fill) Fill else Stroke(1.6.dp.toPx(), join = StrokeJoin.Round))
    }
}

/** Desenha o ícone certo para uma [Nota] (e o estado com/sem preenchimento). */
@Composable
private fun IconeDaNota(nota: Nota, tint: Color, fill: Boolean, modifier: Modifier) {
    // 👎 is the thumb with up = true, i.e. the mirrored drawing. fill comes from the caller's
    // marked state.
    when (nota) {
        Nota.NAO_GOSTEI -> IconePolegar(modifier, tint, fill = fill, up = true) // 👎
        Nota.GOSTEI -> IconePolegar(modifier, tint, fill = fill) // 👍
        Nota.AMEI -> IconeCoracao(modifier, tint, fill = fill) // ❤️
    }
}

/**
 * Os três botões de avaliação: 👎 Não gostei · 👍 Gostei · ❤️ Amei. [valor] é a nota atual (null =
 * sem nota). Tocar no botão da nota já marcada desfaz. [mostrarRotulo] põe o nome sob cada botão;
 * [focoInicial] recebe o foco inicial na TV; [compacto] deixa os botões menores e sem borda;
 * [esmaecido] clareia o traço sobre foto.
 */
@Composable
fun BotoesDeAvaliacao(
    valor: Int?,
    aoAvaliar: (Int?) -> Unit,
    modifier: Modifier = Modifier,
    mostrarRotulo: Boolean = true,
    focoInicial: Nota? = null,
    compacto: Boolean = false,
    esmaecido: Boolean = false,
) {
    // atual is the Nota derived from valor; each entry is compared with it to decide which button
    // is marked. With no rating, no entry matches.
    val atual = Nota.de(valor)
    Row(
        modifier,
        horizontalArrangement = Arrangement.spacedBy(if (compacto) 2.dp else 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Creates one button per Nota entry, in entries order, and each iteration keeps its own
        // remembered emFoco state.
        Nota.entries.forEach { nota ->
            val marcada = nota == atual
            var emFoco by remember { mutableStateOf(false) }
            // A marked AMEI always uses the fixed pink, even when focused. Otherwise focus gives
            // the TV content colour. An unmarked button is white at 85% (esmaecido) or the text
            // colour. A marked 👎 or 👍 uses the accent.
            val cor = when {
                marcada && nota == Nota.AMEI -> Color(0xFFFF5A6E)
                emFoco -> AcesoTv.conteudo
                !marcada -> if (esmaecido) Color.White.copy(alpha = 0.85f) else Cores.texto
                else -> Cores.acento
            }
            // The border colour animates with Movimento.resposta() whenever focus or marking
            // changes, using the same priority order as BotaoRedondoDeAcao.
            val borda by animateColorAsState(
                when {
                    emFoco -> AcesoTv.fundo
                    marcada -> cor
                    compacto -> Color.Transparent
                    else -> Cores.linha2
                },
                Movimento.resposta(),
                label = "bordaNota",
            )
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // A marked button gets a 14% tint of its colour as background; focus replaces that
                // tint with the TV focus background. Only the entry equal to focoInicial gets
                // focoInicialTv.
                Box(
                    Modifier
                        .size(if (compacto) 34.dp else alvoTv(44.dp))
                        .clip(CircleShape)
                        .background(
                            when {
                                emFoco -> AcesoTv.fundo
                                marcada -> cor.copy(alpha = 0.14f)
                                else -> Color.Transparent
                            },
                        )
                        .border(if (compacto) 1.dp else 1.5.dp, borda, CircleShape)
                        .then(if (nota == focoInicial) Modifier.focoInicialTv() else Modifier)
                        .focoTv(forma = CircleShape, emFoco = { emFoco = it })
                        .semantics(mergeDescendants = false) {
                            // Screen readers read the Nota's label, which matters when
                            // mostrarRotulo hides the visible one.
                            contentDescription = nota.rotulo
                        }
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            // tocar a nota já marcada desfaz: vira null
                            onClick = { aoAvaliar(if (marcada) null else nota.valor) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon is filled only while marked. pulsoAoMudar receives the same flag,
                    // so setting or clearing a rating can animate the icon.
                    IconeDaNota(
                        nota = nota,
                        tint = cor,
                        fill = marcada,
                        modifier = Modifier
                            .size(if (compacto) 16.dp else 20.dp) // pulso ao marcar
                            .pulsoAoMudar(marcada),
                    )
                }
                // The label is 10.5 sp, passed through tamanhoTv with 13 sp, and takes the
                // button's colour only when marked.
                if (mostrarRotulo) {
                    Spacer(Modifier.height(5.dp))
                    Text(
                        nota.rotulo,
                        style = Tipo.miudo.copy(
                            color = if (marcada) cor else Cores.fraco,
                            fontSize = 10.5.sp.tamanhoTv(13.sp),
                        ),
                    )
                }
            }
        }
    }
}

/**
 * A faixa "Gostou?" do player perto do fim do conteúdo: o título + 👎 👍 ❤️ + fechar.
 */
@Composable
fun PerguntaDeAvaliacao(
    titulo: String,
    aoAvaliar: (Int) -> Unit,
    aoFechar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A translucent black rounded banner laid out left to right: the text block, the three rating
    // buttons, then the close button.
    Row(
        modifier
            .clip(RoundedCornerShape(18.dp))
            .background(Color.Black.copy(alpha = 0.72f))
            .padding(horizontal = 18.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The text column is capped at 220 dp and the title is one line with an ellipsis, so a
        // long title cannot push the buttons out.
        Column(Modifier.widthIn(max = 220.dp), horizontalAlignment = Alignment.Start) {
            Text(
                "Gostou?",
                style = Tipo.corpo.copy(color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.SemiBold),
            )
            Text(
                titulo,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = Tipo.miudo.copy(color = Color.White.copy(alpha = 0.75f)),
            )
        }
        Spacer(Modifier.width(16.dp))
        // valor is fixed at null, so no button ever appears marked and every tap sends nota.valor,
        // never null. The null check only narrows Int? to the Int that aoAvaliar takes. Focus
        // starts on 👍.
        BotoesDeAvaliacao(
            valor = null,
            mostrarRotulo = false,
            aoAvaliar = { v -> if (v != null) aoAvaliar(v) },
            focoInicial = Nota.GOSTEI,
        )
        Spacer(Modifier.width(8.dp))
        // The close button uses the same circular TV focus but passes no focus callback. A tap
        // calls aoFechar.
        Box(
            Modifier
                .size(alvoTv(36.dp))
                .clip(CircleShape)
                .focoTv(forma = CircleShape)
                .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = aoFechar),
            contentAlignment = Alignment.Center,
        ) { IconeFechar(Modifier.size(15.dp), Color.White.copy(alpha = 0.8f)) }
    }
}
