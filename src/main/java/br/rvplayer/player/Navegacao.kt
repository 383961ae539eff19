/*
 * Draws the catalog's main navigation and animates entry into each tab. EntradaDeAba fades in the
 * content of the chosen tab and keeps each tab's saved UI state under the tab's name.
 * BarraFlutuante builds the tab list. On TV it hands that list to a side rail; on a phone it lays
 * the items out in a capsule. On a phone each item reports its measured box into a shared map, so
 * an accent pill can animate its position and width to sit behind the current tab.
 * TopoDoCatalogoLambda connects that bar to the app's tab, screen and session state.
 */
package br.rvplayer.player

import android.os.Build
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage

internal val ESPACO_DA_BARRA: Dp = 96.dp

/**
 * Anima a entrada de uma aba: o conteudo esmaece para dentro e, fora da TV,
 * desliza de leve para cima.
 * O SaveableStateHolder guarda o estado de cada aba pelo nome; ao voltar
 * para um destino, a rolagem e a lista reaparecem no ponto em que estavam.
 */
@Composable
internal fun EntradaDeAba(
    aba: Aba,
    conteudo: @Composable () -> Unit,
) {
    // The holder is remembered without a key, so it outlives tab switches and keeps every tab's
    // saved state; only the progress below is rebuilt per tab.
    val holder = rememberSaveableStateHolder()
    // Keying on the tab creates a fresh Animatable at 0 on every switch, and the LaunchedEffect
    // keyed on it restarts the entry animation. For example, at progress 0.5 the alpha is 0.5 and
    // the phone offset is (1 − 0.5) × 8dp = 4dp down.
    val progresso = remember(aba) { Animatable(0f) }
    val ehTv = LocalEhTv.current
    LaunchedEffect(progresso) { progresso.animateTo(1f, Movimento.entrada()) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .graphicsLayer {
                // Progress is read inside the graphicsLayer block, so each animation frame only
                // redraws the layer instead of recomposing the content.
                alpha = progresso.value
                // O deslizar so existe fora da TV.
                translationY = if (ehTv) 0f else (1f - progresso.value) * 8.dp.toPx()
                // ModulateAlpha applies the alpha to each draw call rather than through an
                // offscreen buffer.
                compositingStrategy = CompositingStrategy.ModulateAlpha
            },
    ) {
        // Content is stored under the enum name, so each tab gets its own saved-state slot.
        holder.SaveableStateProvider(aba.name, conteudo)
    }
}

/**
 * A barra de navegacao. No celular e uma capsula flutuante com uma pilula que
 * acompanha a aba atual; na TV vira um carrinho lateral de opcoes.
 */
@Composable
internal fun BarraFlutuante(
    atual: Aba,
    temAoVivo: Boolean,
    fotoUrl: String?,
    nomePerfil: String?,
    aoEscolher: (Aba) -> Unit,
    modifier: Modifier = Modifier,
    naSala: Boolean = false,
    aoSala: (() -> Unit)? = null,
    premium: Boolean = false,
    avatar: MolduraDoAvatar = MolduraDoAvatar.NENHUMA,
) {
    // The order here is the on-screen order. The phone bar shows five items when there are no live
    // channels and six when there are.
    val itens = buildList {
        add(Aba.INICIO)
        if (temAoVivo) add(Aba.AO_VIVO)
        add(Aba.FILMES)
        add(Aba.SERIES)
        add(Aba.SUA_LISTA)
        add(Aba.PERFIL)
    }

    // The TV branch returns early, so the photo, name, premium and frame arguments only affect the
    // phone capsule. The sala entry appears only on TV.
    if (LocalEhTv.current) {
        RailDaTv(itens, atual, aoEscolher, modifier, naSala, aoSala)
        return
    }

    // Antes do Android 12 o fundo da barra fica mais opaco.
    val semAndroid12 = Build.VERSION.SDK_INT < Build.VERSION_CODES.S
    // Despite its name, this value is the alpha shared by both gradient stops.
    val escala = if (semAndroid12) 0.94f else 0.82f

    // Posicao e tamanho de cada item, para a pilula deslizar por tras dos rotulos.
    val medidas = remember { mutableStateMapOf<Aba, Medida>() }
    // The map starts empty, so the current tab has no measurement until its first layout pass.
    // Both animations therefore start from a target of 0, and the pill then grows out of the left
    // edge to the measured slot.
    val medida = medidas[atual]
    val xPilula by animateFloatAsState(
        targetValue = medida?.esquerda ?: 0f,
        animationSpec = Movimento.entrada(),
        label = "xPilula",
    )
    val larguraPilula by animateFloatAsState(
        targetValue = medida?.largura?.toFloat() ?: 0f,
        animationSpec = Movimento.entrada(),
        label = "larguraPilula",
    )
    val densidade = LocalDensity.current

    // The inset and outer padding come before the clip, so the rounded capsule floats 14dp from
    // the sides and from above the system navigation bar.
    Box(
        modifier = modifier
            // Descola a capsula da base.
            .navigationBarsPadding()
            .padding(start = 14.dp, end = 14.dp, bottom = 14.dp)
            .fillMaxWidth()
            .clip(RoundedCornerShape(24.dp))
            .background(
                Brush.verticalGradient(
                    colors = listOf(
                        Cores.elevada.copy(alpha = escala),
                        Cores.superficie.copy(alpha = escala),
                    ),
                ),
            )
            .border(1.dp, Cores.linha.copy(alpha = 0.9f), RoundedCornerShape(24.dp)),
    ) {
        // The pill and the Row share this padded Box, and the pill is declared first so it draws
        // behind the labels. Pill offsets are in pixels from the item measurements, while its size
        // is converted back to dp.
        Box(modifier = Modifier.padding(horizontal = 6.dp, vertical = 6.dp)) {
            // A pilula passa por tras dos rotulos, deslizando de um para o outro.
            if (medida != null && larguraPilula > 0f) {
                val altura = with(densidade) { medida.altura.toDp() }
                val largura = with(densidade) { larguraPilula.toDp() }
                Box(
                    modifier = Modifier
                        .offset { IntOffset(xPilula.toInt(), 0) }
                        .size(width = largura, height = altura)
                        .clip(RoundedCornerShape(18.dp))
                        .background(Cores.acento),
                )
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Every item gets weight 1f, so items share the width equally. Each layout of an
                // item overwrites its entry in the map, which keeps the pill in sync after
                // rotation or resizing.
                itens.forEach { aba ->
                    ItemDaBarra(
                        aba = aba,
                        ativo = aba == atual,
                        margem = 4.dp,
                        modifier = Modifier.weight(1f),
                        fotoUrl = fotoUrl,
                        nomePerfil = nomePerfil,
                        premium = premium,
                        avatar = avatar,
                        onMedida = { medidas[aba] = it },
                        onClick = { aoEscolher(aba) },
                    )
                }
            }
        }
    }
}

/**
 * A barra flutuante do catálogo no celular, ligada ao estado do app: troca a aba, mostra o perfil
 * (com a moldura do plano) e, pela sala, volta ao player na sala ou abre a entrada numa sala.
 */
internal class TopoDoCatalogoLambda(
    private val abaAtual: Aba,
    private val catalogo: EstadoCatalogo,
    private val sessao: SessaoViewModel,
    private val naSala: Boolean,
    private val aba: MutableState<Aba>,
    private val tela: MutableState<Tela>,
) {
    /**
     * Renders the phone bar from the current state. The highlight comes from the abaAtual captured
     * in the constructor, while a choice writes to the aba MutableState, so the highlight moves
     * only when a new instance is built with the new tab. Live channels decide whether the Ao vivo
     * tab exists. The sala action switches to PLAYER when already in a room, and to ENTRAR
     * otherwise.
     */
    @Composable
    operator fun invoke() {
        BarraFlutuante(
            atual = abaAtual,
            temAoVivo = catalogo.canais.isNotEmpty(),
            fotoUrl = sessao.perfil?.fotoUrl,
            nomePerfil = sessao.perfil?.nome,
            aoEscolher = { aba.value = it },
            naSala = naSala,
            aoSala = { tela.value = if (naSala) Tela.PLAYER else Tela.ENTRAR },
            premium = sessao.plano.premium,
            avatar = sessao.molduraVisivel,
        )
    }
}

/**
 * One phone tab. It shrinks to 97% while pressed and tints its icon and label with the background
 * color when active, so they read against the accent pill behind them.
 */
@Composable
private fun ItemDaBarra(
    aba: Aba,
    ativo: Boolean,
    margem: Dp,
    modifier: Modifier = Modifier,
    fotoUrl: String?,
    nomePerfil: String?,
    premium: Boolean = false,
    avatar: MolduraDoAvatar = MolduraDoAvatar.NENHUMA,
    onMedida: (Medida) -> Unit,
    onClick: () -> Unit,
) {
    val fonte = remember { MutableInteractionSource() }
    val pressionado by fonte.collectIsPressedAsState()
    val encolher by animateFloatAsState(
        targetValue = if (pressionado) 0.97f else 1f,
        animationSpec = Movimento.toque(),
        label = "escalaAba",
    )
    val cor by animateColorAsState(
        targetValue = if (ativo) Cores.fundo else Cores.fraco,
        animationSpec = Movimento.resposta(),
        label = "corAba",
    )

    Column(
        modifier = modifier
            .scale(encolher)
            .onGloballyPositioned {
                // Reports the item's x within the Row plus its width and height in pixels.
                // BarraFlutuante stores these per tab to place the pill.
                onMedida(
                    Medida(
                        esquerda = it.positionInParent().x,
                        largura = it.size.width.toFloat(),
                        altura = it.size.height.toFloat(),
                    ),
                )
            }
            .clip(RoundedCornerShape(18.dp))
            .focoTv()
            .clickable(interactionSource = fonte, indication = null, onClick = onClick)
            .padding(horizontal = margem, vertical = 8.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The profile tab shows the avatar instead of a glyph; the else branch of the when below
        // draws the series icon.
        if (aba == Aba.PERFIL) {
            MiniaturaDoPerfil(fotoUrl, nomePerfil, ativo, cor, premium, avatar)
        } else {
            when (aba) {
                Aba.INICIO -> IconeInicio(Modifier.size(20.dp), cor)
                Aba.AO_VIVO -> IconeAoVivo(Modifier.size(20.dp), cor)
                Aba.FILMES -> IconeFilme(Modifier.size(20.dp), cor)
                Aba.SUA_LISTA -> IconeBandeira(Modifier.size(20.dp), cor, preenchido = ativo)
                else -> IconeSerie(Modifier.size(20.dp), cor)
            }
        }

        Spacer(Modifier.height(4.dp))

        // Limited to a single line so the label keeps the item height steady, since the item
        // height sets the pill height.
        Text(
            text = rotulo(aba),
            maxLines = 1,
            style = Tipo.miudo.copy(
                color = cor,
                fontSize = 9.5.sp.tamanhoTv(14.sp),
                fontWeight = if (ativo) FontWeight.SemiBold else FontWeight.Normal,
            ),
        )
    }
}

/** A miniatura do perfil tambem na barra de navegacao — um atalho de identidade. */
@Composable
private fun MiniaturaDoPerfil(
    fotoUrl: String?,
    nomePerfil: String?,
    ativo: Boolean,
    cor: Color,
    premium: Boolean = false,
    avatar: MolduraDoAvatar = MolduraDoAvatar.NENHUMA,
) {
    // Premium: a moldura envolve o avatar e uma coroa marca a borda.
    // Sem a assinatura, a miniatura segue lisa.
    Box {
        // The premium frame modifier is placed at the start of the chain, ahead of the size,
        // circle clip and border, so it is not clipped to the 20dp circle the same way.
        val moldura = if (premium) {
            Modifier.molduraPremium(avatar, espessura = 1.5.dp)
        } else {
            Modifier
        }
        // An inactive avatar gets a 0dp border.
        val borda = if (ativo) 1.5.dp else 0.dp
        // A borda so aparece na aba ativa.
        val corBorda = if (ativo) Cores.fundo else Color.Transparent
        Box(
            modifier = moldura
                .size(20.dp)
                .clip(CircleShape)
                .background(if (ativo) Cores.fundo.copy(alpha = 0.25f) else Cores.linha2)
                .border(borda, corBorda, CircleShape),
            contentAlignment = Alignment.Center,
        ) {
            // When there is a photo URL, Coil loads it cropped to fill the circle.
            if (fotoUrl != null) {
                AsyncImage(
                    model = fotoUrl,
                    contentDescription = nomePerfil,
                    modifier = Modifier
                        .fillMaxSize()
                        .clip(CircleShape),
                    contentScale = ContentScale.Crop,
                )
            } else {
                // With no photo, the avatar shows the first character of the trimmed name,
                // uppercased. A null name falls back to "?", and "  maria" becomes "M".
                val inicial = (nomePerfil ?: "?").trim().take(1).uppercase()
                Text(
                    text = inicial,
                    style = Tipo.miudo.copy(
                        color = if (ativo) Cores.fundo else Cores.fraco,
                        fontSize = 10.sp.tamanhoTv(14.sp),
                        fontWeight = FontWeight.SemiBold,
                    ),
                )
            }
        }
        // The crown sits in the outer Box after the avatar, so it draws on top. It uses the same
        // 20dp diameter and 1.5dp thickness as the frame to line up with its edge.
        if (premium) {
            CoroaNaBorda(
                diametro = 20.dp,
                espessura = 1.5.dp,
                tamanho = 12.dp,
            )
        }
    }
}

/**
 * A TV side rail that lists the tabs vertically under the app mark. Each row gets a focus tag of
 * the form "menu:" plus the tab name, and the sala row uses "menu:sala".
 */
@Composable
private fun RailDaTv(
    itens: List<Aba>,
    atual: Aba,
    onEscolher: (Aba) -> Unit,
    modifier: Modifier = Modifier,
    naSala: Boolean = false,
    aoSala: (() -> Unit)? = null,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(RAIO_TV))
            .background(Cores.superficie)
            .padding(horizontal = 6.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // o nome do app no topo do carrinho lateral
        Box(Modifier.padding(start = 12.dp, bottom = 22.dp)) { Marca(false) }

        itens.forEach { aba ->
            // A sala vem antes do Perfil.
            if (aba == Aba.PERFIL && aoSala != null) {
                // The sala row is added only when a callback is given, and it has no icon. Its
                // label and highlight depend only on naSala, not on the current tab.
                OpcaoDoMenuTv(
                    texto = if (naSala) "Na sala" else "Sala",
                    ativo = naSala,
                    tag = "menu:sala",
                    onClick = aoSala,
                ) {}
            }
            // Unlike the phone items, this when names every tab, including PERFIL, which uses a
            // plain profile icon here.
            OpcaoDoMenuTv(
                texto = rotulo(aba),
                ativo = aba == atual,
                tag = "menu:${aba.name}",
                onClick = { onEscolher(aba) },
            ) { cor ->
                when (aba) {
                    Aba.INICIO -> IconeInicio(Modifier.size(20.dp), cor)
                    Aba.AO_VIVO -> IconeAoVivo(Modifier.size(20.dp), cor)
                    Aba.FILMES -> IconeFilme(Modifier.size(20.dp), cor)
                    Aba.SERIES -> IconeSerie(Modifier.size(20.dp), cor)
                    Aba.SUA_LISTA -> IconeBandeira(Modifier.size(20.dp), cor, preenchido = aba == atual)
                    Aba.PERFIL -> IconePerfil(Modifier.size(20.dp), cor)
                }
            }
        }
    }
}

/** A linha do carrinho lateral -- icone + rotulo, no ritmo da TV. */
@Composable
private fun OpcaoDoMenuTv(
    texto: String,
    ativo: Boolean,
    tag: String,
    onClick: () -> Unit,
    icone: @Composable (Color) -> Unit,
) {
    // Active rows animate to the accent color with a 12% accent background; inactive rows fade to
    // the muted color with a transparent background.
    val cor by animateColorAsState(
        targetValue = if (ativo) Cores.acento else Cores.fraco,
        animationSpec = Movimento.resposta(),
        label = "corAbaTv",
    )
    val fundo by animateColorAsState(
        targetValue = if (ativo) Cores.acento.copy(alpha = 0.12f) else Color.Transparent,
        animationSpec = Movimento.resposta(),
        label = "fundoAbaTv",
    )
    // The background is applied before the minimum height so it covers the full 48dp row. The
    // padding comes after clickable, so the padded area also responds to clicks.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(10.dp))
            .background(fundo)
            .heightIn(min = 48.dp)
            .focoTv(tag)
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon receives the animated color, so it changes in step with the label.
        icone(cor)
        Spacer(Modifier.width(12.dp))
        Text(
            text = texto,
            style = Tipo.corpo.copy(
                color = cor,
                fontSize = 13.sp.tamanhoTv(18.sp),
                fontWeight = if (ativo) FontWeight.SemiBold else FontWeight.Normal,
            ),
        )
    }
}

/**
 * Labels shared by the phone bar and the TV rail. The when has no else branch, so adding a tab
 * will not compile until it gets a label here.
 */
fun rotulo(aba: Aba): String = when (aba) {
    Aba.INICIO -> "Início"
    Aba.AO_VIVO -> "Ao vivo"
    Aba.FILMES -> "Filmes"
    Aba.SERIES -> "Séries"
    Aba.SUA_LISTA -> "Sua lista"
    Aba.PERFIL -> "Perfil"
}
