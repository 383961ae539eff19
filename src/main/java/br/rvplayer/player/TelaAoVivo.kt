/*
 * Builds the live-TV browser: a category column on the left and a scrolling list of channels on
 * the right, each with its current program. PainelDeCanais groups the channels by category and
 * keeps the selected category in saveable state. It picks the visible channels in this order:
 * search terms first, then all channels, favorites, or one category. The selection goes down to
 * ColunaDeCategorias, whose rows (ItemDeCategoria) send taps back through aoSelecionar. Each
 * visible channel is a LinhaDeCanalNaGrade, which passes click, long press and, on TV, right arrow
 * to the host's callbacks, while a keyed effect moves the shared scroll state back to the top.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage

/** Chaves especiais da coluna de categorias. */
private const val CANAIS_FAVORITOS = "@favoritos"
/**
 * Both keys share one value space with Categoria ids, in the categoria state and as item keys of
 * the category column, so a category id equal to either string would clash with these rows.
 */
private const val TODOS_OS_CANAIS = "@todos"

/**
 * O navegador "canais por categoria": uma coluna de categorias do lado esquerdo e os canais da
 * seleção ao lado, com a EPG ao vivo embaixo de cada nome. Quem hospeda decide o que acontece ao
 * abrir um canal ([aoAbrirCanal]) e ao longo toque ([aoSegurarCanal]).
 *
 * A busca, quando preenchida, vence a categoria selecionada.
 */
@Composable
fun PainelDeCanais(
    canais: List<Cartao>,
    categorias: List<Categoria>,
    busca: String,
    favoritos: Set<String>,
    conta: Conta,
    cacheEpg: CacheDeEpg,
    margemInferior: Dp,
    aoAbrirCanal: (Cartao) -> Unit,
    /** Ao segurar o canal (e, na TV, ao pedir a programação). */
    aoSegurarCanal: ((Cartao) -> Unit)? = null,
    /** Nome do canal no ar agora. */
    ancora: String? = null,
) {
    // Holds either one of the two special keys or a Categoria id, and survives recreation. Typing
    // a search does not clear it, so clearing the search brings back the category that was
    // selected before.
    var categoria by rememberSaveable { mutableStateOf(TODOS_OS_CANAIS) }
    val buscando = busca.isNotBlank()

    // groupBy keeps the channels' original order inside each group. It is recomputed only when a
    // new canais list comes in, and the map is shared with the category column for its counts.
    val porCategoria = remember(canais) { canais.groupBy { it.categoriaId } }
    // Keeps the order of categorias but drops any category with no channels. Example: with
    // categories A, B and C and channels only in A and C, the column shows A and C.
    val grupos = remember(categorias, porCategoria) {
        categorias.filter { !porCategoria[it.id].isNullOrEmpty() }
    }
    // favoritos is a key so the favorites view updates as soon as a star changes. If the selected
    // category drops out of porCategoria after canais changes, orEmpty() gives an empty list and
    // the empty-category message is shown.
    val visiveis = remember(canais, categoria, busca, favoritos, porCategoria) {
        val termos = termosDaBusca(busca)
        when {
            termos.isNotEmpty() -> canais.filter { li ->
                casaBusca(li.busca, termos)
            }
            categoria == TODOS_OS_CANAIS -> canais
            categoria == CANAIS_FAVORITOS -> canais.filter { li -> li.chave in favoritos }
            else -> porCategoria[categoria].orEmpty()
        }
    }
    // These counts are not remembered and are recomputed on every composition.
    val qtdTodos = canais.size
    // Counts only favorites that match a channel in canais, so a favorite key with no such channel
    // does not count here.
    val qtdFavoritos = canais.count { it.chave in favoritos }

    // Ao trocar de lista (categoria ou busca) a fila volta ao topo; a primeira composição não rola.
    val fila = rememberLazyListState()
    // Skips the effect's first run, which happens as soon as the panel enters composition with its
    // starting keys.
    var primeiraPintura by rememberSaveable { mutableStateOf(true) }
    // Keyed on the full busca text, so every keystroke moves the list back to the top, even though
    // the key() block below keeps the same list while typing.
    LaunchedEffect(categoria, busca) {
        if (primeiraPintura) {
            primeiraPintura = false
            return@LaunchedEffect
        } else {
            // Jumps with no animation, so the new list is never seen scrolled partway down.
            fila.scrollToItem(0)
        }
    }

    Row(Modifier.fillMaxSize()) {
        // During a search selecionado is null, so no category row is highlighted while the search
        // overrides the selection.
        ColunaDeCategorias(
            grupos = grupos,
            porCategoria = porCategoria,
            qtdTodos = qtdTodos,
            qtdFavoritos = qtdFavoritos,
            selecionado = categoria.takeIf { !buscando },
            margemInferior = margemInferior,
            aoSelecionar = { categoria = it },
        )
        // Divisor entre categorias e canais.
        Box(
            Modifier
                .width(1.dp)
                .fillMaxHeight()
                .background(Cores.linha)
        )

        // When the list is empty, only this message is drawn; the return skips the LazyColumn and
        // its key() block.
        if (visiveis.isEmpty()) {
            Box(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                // The message depends on buscando, not on whether search terms were found.
                Text(
                    if (buscando) "Nenhum canal com \"$busca\"" else "Nenhum canal nesta categoria",
                    style = Tipo.miudo,
                    textAlign = TextAlign.Center,
                )
            }
            return@Row
        }

        // Uma lista nova a cada categoria ou busca.
        key(categoria, buscando) {
            // Item keys come from li.chave and must be unique within visiveis, or LazyColumn
            // throws. The key() block uses buscando rather than busca, so typing keeps the same
            // list. The scroll state lives outside key(), so the effect above is what resets the
            // position. The live program comes from the guide cache by the channel's id; lembrarNoAr
            // asks the cache to fetch it.
            LazyColumn(
                Modifier
                    .weight(1f)
                    .fillMaxHeight()
                    .faixaTv(),
                state = fila,
                contentPadding = PaddingValues(start = 12.dp, top = 4.dp, end = 14.dp, bottom = margemInferior),
            ) {
                // A chave é o canal, não a posição.
                itemsIndexed(visiveis, key = { _, li -> li.chave }) { _, li ->
                    LinhaDeCanalNaGrade(
                        cartao = li,
                        favorito = li.chave in favoritos,
                        ar = lembrarNoAr(cacheEpg, conta, li.id),
                        aoAbrir = { aoAbrirCanal(li) },
                        aoSegurar = { aoSegurarCanal?.invoke(li) },
                        noAr = li.nome == ancora,
                    )
                }
            }
        }
    }
}

/** A coluna de categorias do painel ao vivo. */
@Composable
private fun ColunaDeCategorias(
    grupos: List<Categoria>,
    porCategoria: Map<String?, List<Cartao>>,
    qtdTodos: Int,
    qtdFavoritos: Int,
    selecionado: String?,
    margemInferior: Dp,
    aoSelecionar: (String) -> Unit,
) {
    // Na TV, a coluna ganha cantos arredondados.
    val tv = LocalEhTv.current
    // The width is fixed at 136dp. On TV the column is clipped to RAIO_TV before the background is
    // painted, so the background follows the rounded corners.
    LazyColumn(
        Modifier
            .width(136.dp)
            .fillMaxHeight()
            .then(if (tv) Modifier.clip(RoundedCornerShape(RAIO_TV)) else Modifier)
            .background(Cores.superficie),
        contentPadding = PaddingValues(top = 4.dp, bottom = margemInferior),
    ) {
        // The "all channels" row always comes first and is the default selection.
        item(key = TODOS_OS_CANAIS) {
            ItemDeCategoria(
                "Todos os canais",
                qtdTodos,
                TODOS_OS_CANAIS == selecionado,
                aoClicar = { aoSelecionar(TODOS_OS_CANAIS) },
            )
        }
        // This row exists only while at least one favorite channel is present. If the last
        // favorite is removed while it is selected, categoria stays on the favorites key, no row
        // is highlighted, and the panel shows "Nenhum canal nesta categoria".
        if (qtdFavoritos > 0) {
            item(key = CANAIS_FAVORITOS) {
                ItemDeCategoria(
                    "Favoritos",
                    qtdFavoritos,
                    CANAIS_FAVORITOS == selecionado,
                    aoClicar = { aoSelecionar(CANAIS_FAVORITOS) },
                )
            }
        }
        // Each count comes from the shared grouping. Since grupos contains only non-empty groups,
        // every count shown here is at least 1.
        items(grupos, key = { it.id }) { c ->
            ItemDeCategoria(
                c.nome,
                porCategoria[c.id].orEmpty().size,
                c.id == selecionado,
                aoClicar = { aoSelecionar(c.id) },
            )
        }
    }
}

/**
 * Draws one category row. A selected row always gets Cores.fundo, even while pressed; a pressed
 * unselected row gets Cores.elevada, and the color animates between states. Because indication is
 * null, the ripple is replaced by this background and the left bar.
 */
@Composable
private fun ItemDeCategoria(
    nome: String,
    qtd: Int,
    selecionado: Boolean,
    /** Mostra um cadeado antes do nome. */
    bloqueada: Boolean = false,
    aoClicar: () -> Unit,
) {
    // The same interaction source is passed to clickable below; otherwise pressionado would never
    // become true.
    val fonteDeToque = remember { MutableInteractionSource() }
    val pressionado by fonteDeToque.collectIsPressedAsState()
    val fundo by androidx.compose.animation.animateColorAsState(
        when {
            selecionado -> Cores.fundo
            pressionado -> Cores.elevada
            else -> Color.Transparent
        },
        animationSpec = Movimento.resposta(),
        label = "fundoCategoriaAoVivo",
    )

    Row(
        Modifier
            .fillMaxWidth()
            .background(fundo)
            .focoTv()
            .clickable(interactionSource = fonteDeToque, indication = null, onClick = aoClicar)
            .padding(start = 10.dp, top = 12.dp, end = 8.dp, bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Barrinha que marca a categoria selecionada.
        val faixa = if (selecionado) Cores.acento else Color.Transparent
        // The bar is always laid out and only turns transparent, so selecting a row never moves
        // its text sideways.
        Box(
            Modifier
                .width(3.dp)
                .height(18.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(faixa)
        )
        Spacer(Modifier.width(8.dp))
        // When the lock is drawn, the name moves 19dp to the right (13dp icon plus 6dp gap).
        if (bloqueada) {
            br.rvplayer.player.IconeCadeado(Modifier.size(13.dp), Cores.alinhando)
            Spacer(Modifier.width(6.dp))
        }
        Column(Modifier.weight(1f)) {
            // Long names wrap to two lines before being cut with an ellipsis.
            Text(
                nome,
                style = Tipo.corpo.copy(
                    color = if (selecionado) Cores.texto else Cores.fraco,
                    fontSize = 12.sp.tamanhoTv(18.sp),
                    fontWeight = if (selecionado) FontWeight.SemiBold else FontWeight.Normal,
                    lineHeight = 16.sp.tamanhoTv(20.sp),
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

/** Um canal do painel: capa, nome, programa ao vivo e marcadores. */
@Composable
private fun LinhaDeCanalNaGrade(
    cartao: Cartao,
    favorito: Boolean,
    ar: NoAr?,
    aoAbrir: () -> Unit,
    aoSegurar: () -> Unit,
    /** TV: abrir a programação do canal com a seta para a direita. */
    aoDetalhar: (() -> Unit)? = aoSegurar,
    /** Esse canal é o que está no ar agora. */
    noAr: Boolean = false,
) {
    // This source is given to combinedClickable, so both click and long press drive the shrink
    // animation.
    val fonteDeToque = remember { MutableInteractionSource() }
    val pressionado by fonteDeToque.collectIsPressedAsState()
    // Encolhe levemente ao toque.
    val escala by animateFloatAsState(
        if (pressionado) 0.985f else 1f,
        animationSpec = Movimento.toque(),
        label = "escalaCanal",
    )

    // Read once per composition and used both to add the TV key and focus handlers and to show the
    // schedule hint.
    val hospedado = LocalEhTv.current
    // Na TV, a dica "Programação ›" aparece só na linha em foco.
    var focado by remember { mutableStateOf(false) }
    // The row is scaled before it is clipped, so the rounded corners shrink with it. The key
    // handler comes before focoTv and combinedClickable in the chain.
    Row(
        Modifier
            .fillMaxWidth()
            .scale(escala)
            .clip(RoundedCornerShape(9.dp))
            .then(
                if (hospedado) Modifier
                    .onFocusChanged { focado = it.isFocused }
                    .onKeyEvent { ke ->
                        if (aoDetalhar != null && ke.type == KeyEventType.KeyDown && ke.key == Key.DirectionRight) {
                            // Only a right-arrow KeyDown is consumed. PainelDeCanais always passes
                            // a non-null aoSegurar lambda, so aoDetalhar is never null there, and
                            // on TV the right arrow is consumed even when the host passed no
                            // aoSegurarCanal.
                            aoDetalhar()
                            true
                        } else {
                            // Returning false lets every other key, including center and enter,
                            // reach the click handling and focus movement.
                            false
                        }
                    }
                else Modifier
            )
            .focoTv()
            .combinedClickable(
                interactionSource = fonteDeToque,
                indication = null,
                onLongClick = aoSegurar,
                onClick = aoAbrir,
            )
            .padding(horizontal = 4.dp, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The cover has a fixed 52dp slot with 6dp padding, and ContentScale.Fit shows the whole
        // logo inside it without cropping.
        Box(
            Modifier
                .size(52.dp)
                .clip(RoundedCornerShape(7.dp))
                .background(Cores.superficie)
                .padding(6.dp),
            contentAlignment = Alignment.Center,
        ) {
            AsyncImage(
                model = cartao.capa,
                contentDescription = cartao.nome,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The weight gives the name all the space left over, so the star stays visible and
                // the name is cut short instead.
                Text(
                    cartao.nome,
                    style = Tipo.corpo.copy(
                        fontSize = 12.5.sp.tamanhoTv(18.sp),
                        lineHeight = 16.sp.tamanhoTv(20.sp)
                    ),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
                if (favorito) {
                    Spacer(Modifier.width(6.dp))
                    IconeEstrela(Modifier.size(11.dp), Cores.alinhando, preenchido = true)
                }
            }
            // O programa ao vivo como segunda linha.
            if (ar != null) {
                Spacer(Modifier.height(3.dp))
                // The second line appears only when lembrarNoAr returned a program; otherwise the
                // row shows only the name.
                Text(
                    ar.titulo,
                    style = Tipo.miudo.copy(fontSize = 10.5.sp.tamanhoTv(14.sp)),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // Com fim conhecido, uma barra fina mostra o progresso do programa.
                if (ar.fim > ar.inicio) {
                    Spacer(Modifier.height(4.dp))
                    Box(
                        Modifier
                            .fillMaxWidth()
                            .height(2.dp)
                            .clip(RoundedCornerShape(1.dp))
                            .background(Cores.linha2),
                    ) {
                        // The width is the fraction ar.progresso of the track.
                        Box(Modifier.fillMaxWidth(ar.progresso).fillMaxHeight().background(Cores.acento))
                    }
                }
            }
        }
        Spacer(Modifier.width(8.dp))
        // The badge depends on a name match with ancora, so two channels with the same name would
        // both show it.
        if (noAr) {
            Text(
                "no ar",
                style = Tipo.miudo.copy(
                    color = Cores.acento,
                    fontSize = 10.5.sp,
                    fontWeight = FontWeight.SemiBold,
                ),
            )
            Spacer(Modifier.width(8.dp))
        }
        // TV: a dica da programação só na linha em posse do foco.
        if (hospedado && focado && aoDetalhar != null) {
            Text(
                "Programação ›",
                style = Tipo.miudo.copy(color = Cores.fraco, fontSize = 10.5.sp),
            )
            Spacer(Modifier.width(8.dp))
        }
        // This 6dp dot in Cores.erro is drawn at the end of every row, with no condition.
        Box(
            Modifier
                .size(6.dp)
                .clip(CircleShape)
                .background(Cores.erro)
        )
    }
}
