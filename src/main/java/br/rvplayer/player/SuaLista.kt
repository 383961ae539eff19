/*
 * Renders the "Sua lista" tab with three parts (resumable history, the user's own lists and
 * favourites) and the page of a single open list. TelaSuaLista owns the saveable state: the chosen
 * part, the type filter and the open list id. The grid/list toggles are read from Prefs and
 * written back on each change. It shows either PaginaDaLista for the open list, or a fixed header
 * over an AnimatedContent that switches between ContinuarDaLista, GradeDeListas and
 * FavoritosDaLista. When they are not empty, all of these draw through ColecaoReordenavel, which
 * keeps a local copy of the items during a long-press drag and reports the full key order on
 * release to a callback that calls SessaoViewModel.salvarOrdem. List covers come from
 * capasDaLista, which yields zero, one or four URLs.
 */
package br.rvplayer.player

import android.content.Context
import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.grid.rememberLazyGridState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.layout.positionInParent
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.zIndex
import coil.compose.AsyncImage
import sh.calvin.reorderable.ReorderableItem
import sh.calvin.reorderable.rememberReorderableLazyGridState

// --- Catálogo -----------------------------------------------------------------

fun rotuloDoTipo(tipo: String) = when (tipo) {
    "movie" -> "Filme"; "series" -> "Série"; "live" -> "Canal"; else -> tipo
}

/** Selo pequeno de tipo (FILME/SÉRIE/CANAL). */
@Composable
fun SeloDeTipo(rotulo: String, modifier: Modifier = Modifier) {
    // Always uppercases the label, so rotuloDoTipo("series") shows as SÉRIE, and an unmapped raw
    // type such as "clip" shows as CLIP; the translucent black pill keeps it readable over any
    // cover.
    Text(
        text = rotulo.uppercase(),
        modifier = modifier
            .clip(RoundedCornerShape(5.dp))
            .background(Color.Black.copy(alpha = 0.62f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        style = Tipo.miudo.copy(
            color = Color.White,
            fontSize = 8.5.sp.tamanhoTv(12.sp),
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.8.sp,
        ),
    )
}

/** Botão redondo liso — alterna entre o ícone da visão e a outra. */
@Composable
private fun BotaoDeModo(lista: Boolean, aoClicar: () -> Unit) {
    // One interaction source is kept across recompositions and passed with a null indication, so a
    // tap draws no ripple; the focoTv outline is the only visual feedback.
    val fonte = remember { MutableInteractionSource() }
    Box(
        Modifier.size(alvoTv(40.dp)).clip(CircleShape).focoTv(forma = CircleShape)
            .clickable(fonte, null, onClick = aoClicar),
        contentAlignment = Alignment.Center,
    ) {
        // Callers pass their current grid flag, so while the grid is showing the lines icon
        // appears and a tap moves to the list view, and in list view the grid icon appears.
        if (lista) {
            // LISTA: linhas horizontais com marcadores redondos.
            IconeLinhas(Modifier.size(20.dp), Cores.texto)
        } else {
            // GRADE: barras e quadrados.
            IconeGrade(Modifier.size(20.dp), Cores.texto)
        }
    }
}

/** Estado vazio reutilizável. */
@Composable
private fun Vazio(titulo: String, dica: String, acao: (@Composable () -> Unit)? = null) {
    // Fills the space the caller gives it and centers the flag icon, title and hint, so an empty
    // part takes the same area a filled grid would.
    Column(Modifier.fillMaxSize().padding(32.dp), verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally) {
        IconeBandeira(Modifier.size(40.dp), Cores.apagado)
        Spacer(Modifier.height(14.dp))
        Text(titulo, style = Tipo.corpo.copy(fontWeight = FontWeight.Medium), textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(dica, style = Tipo.miudo, textAlign = TextAlign.Center)
        // The 18dp gap is added only together with the action, so a hint without a button gets no
        // trailing space.
        if (acao != null) { Spacer(Modifier.height(18.dp)); acao() }
    }
}

/**
 * Grade que se reordena sozinha. Segurar o item e arrastar troca a posição
 * na tela conforme ele passa por cima dos outros, e soltar grava a ordem
 * (pelo [aoSoltar], com os ids na nova sequência).
 */
@Composable
fun <T> ColecaoReordenavel(
    itens: List<T>,
    chave: (T) -> String,
    colunas: GridCells,
    bottomPadding: Dp,
    espaco: Dp,
    aoSoltar: (List<String>) -> Unit,
    paddingExtra: Dp = 0.dp,
    cabecalho: (LazyGridScope.() -> Unit)? = null,
    rodape: (LazyGridScope.() -> Unit)? = null,
    item: @Composable (T) -> Unit,
) {
    // cópia local que reflete a ordem enquanto o arrasto ainda está rolando —
    // só vira a ordem de verdade quando o dedo solta
    var local by remember(itens) { mutableStateOf(itens) }
    // The same grid state drives LazyVerticalGrid and the reorder state, which needs it to match
    // drag positions to grid items.
    val estadoGrade = rememberLazyGridState()
    val haptics = LocalHapticFeedback.current

    // Runs each time the dragged item passes over another one; de is the dragged item and para the
    // one under it, both identified by the keys given to items and ReorderableItem below.
    val estadoArrasto = rememberReorderableLazyGridState(estadoGrade) { de, para ->
        val idxDe = local.indexOfFirst { chave(it) == de.key }
        val idxPara = local.indexOfFirst { chave(it) == para.key }
        // Both indexes must be found; a key not in local, such as a header or footer item key,
        // gives -1 and the move is ignored instead of throwing.
        if (idxDe >= 0 && idxPara >= 0) {
            // removeAt then add moves one element: with local = [A, B, C, D], dragging A onto C
            // does removeAt(0), leaving [B, C, D], then add(2, A), giving [B, C, A, D]; a new list
            // is assigned so the state sees a changed value and recomposes.
            local = local.toMutableList().apply { add(idxPara, removeAt(idxDe)) }
        }
    }

    // Sides get 18dp, the top gets 10dp plus paddingExtra so the first row clears a header drawn
    // over the grid, and bottomPadding goes below the last row.
    LazyVerticalGrid(
        columns = colunas,
        state = estadoGrade,
        contentPadding = PaddingValues(start = 18.dp, top = 10.dp + paddingExtra, end = 18.dp, bottom = bottomPadding),
        verticalArrangement = Arrangement.spacedBy(espaco),
        horizontalArrangement = Arrangement.spacedBy(espaco),
    ) {
        // Header items come before the reorderable ones and the footer after them, so neither is
        // in local or takes part in the key lookups above.
        cabecalho?.invoke(this)

        // Keys come from chave and must be unique within itens, as the lazy grid requires distinct
        // item keys.
        items(local, key = { chave(it) }) { pessoa ->
            ReorderableItem(estadoArrasto, key = chave(pessoa)) {
                // A long press starts the drag with haptic feedback; when the finger lifts,
                // aoSoltar receives the keys of local in their current order, the whole collection
                // rather than only the moved item.
                Box(
                    Modifier.longPressDraggableHandle(
                        onDragStarted = { haptics.performHapticFeedback(HapticFeedbackType.LongPress) },
                        onDragStopped = { aoSoltar(local.map(chave)) },
                    )
                ) {
                    // The caller's cell content sits inside the drag handle, so a long press
                    // anywhere on the cell starts the drag.
                    item(pessoa)
                }
            }
        }

        rodape?.invoke(this)
    }
}

/**
 * Aba Continuar: o que foi começado e não terminou, do ponto onde parou.
 * Em grade mostra cartões; fora dela, uma linha por item.
 */
@Composable
private fun ContinuarDaLista(
    lista: List<ItemHistorico>,
    emGrade: Boolean,
    bottomPadding: Dp,
    paddingExtra: Dp,
    aoRetomar: (ItemHistorico) -> Unit,
    aoMenu: (ItemHistorico) -> Unit,
    aoSoltar: (List<String>) -> Unit,
) {
    // An empty history shows the empty state and returns before any grid or reorder state is
    // created.
    if (lista.isEmpty()) {
        Vazio("Nada começado ainda", "O que você parar no meio aparece aqui, de onde parou.")
        return
    }

    // Adaptive cells fit as many columns of at least the given width as fit: on a 400dp-wide
    // phone, 364dp remain after the 36dp side padding, and (364 + 12) / (160 + 12) gives 2
    // columns. List mode always has one column.
    val colunas = if (emGrade) GridCells.Adaptive(if (TelaTv.ativa) 260.dp else 160.dp) else GridCells.Fixed(1)

    // The reorder key is chaveDoCatalogo(item), the same key TelaSuaLista uses to build the full
    // history key list for salvarOrdem, so the dropped keys and the full list match.
    ColecaoReordenavel(
        itens = lista,
        chave = { chaveDoCatalogo(it) },
        colunas = colunas,
        bottomPadding = bottomPadding,
        espaco = 12.dp,
        aoSoltar = aoSoltar,
        paddingExtra = paddingExtra,
    ) { item ->
        if (emGrade) {
            // Both layouts open the item with aoRetomar and its menu with aoMenu; only the drawing
            // differs.
            CartaoContinuar(item, Modifier, { aoRetomar(item) }, { aoMenu(item) }, rotuloDoTipo(item.tipo))
        } else {
            LinhaContinuar(item, { aoRetomar(item) }, { aoMenu(item) }, rotuloDoTipo(item.tipo))
        }
    }
}

// Seção "Favoritos" da Sua lista, em grade de capas ou em linhas.
@Composable
private fun FavoritosDaLista(
    itens: List<Cartao>,
    emGrade: Boolean,
    espacoH: Dp,
    espacoV: Dp,
    sessao: SessaoViewModel,
    aoAbrir: (Cartao) -> Unit,
    aoReordenar: (List<String>) -> Unit,
) {
    // Returning early skips the reorder grid entirely.
    if (itens.isEmpty()) {
        Vazio(
            "Nenhum favorito",
            "Toque na estrela da ficha de um título — ou segure a capa — para guardar aqui.",
        )
        return
    }
    // sessao.grandeNaGrade picks a 128dp or 104dp minimum cell, and TV adds 40dp, so a large-grid
    // cell on TV is at least 168dp wide.
    val larguraCelula = (if (sessao.grandeNaGrade) 128 else 104).dp
    val colunas =
        if (emGrade) GridCells.Adaptive(if (TelaTv.ativa) larguraCelula + 40.dp else larguraCelula)
        else GridCells.Fixed(1)
    val espacamento = if (emGrade) 12.dp else 8.dp
    // Remembered once, so the same key lambda instance reaches ColecaoReordenavel on every
    // recomposition.
    val chavePorItem: (Cartao) -> String = remember { { it.chave } }
    // espacoH becomes the bottom padding and espacoV the extra top padding; TelaSuaLista passes
    // espacoInferior and espacoSuperior in that order.
    ColecaoReordenavel(
        itens = itens,
        chave = chavePorItem,
        colunas = colunas,
        bottomPadding = espacoH,
        paddingExtra = espacoV,
        espaco = espacamento,
        aoSoltar = aoReordenar,
    ) { cartao ->
        if (emGrade) {
            CapaComSelo(cartao, aoTocar = { aoAbrir(cartao) })
        } else {
            LinhaDeTitulo(
                capa = cartao.capa,
                titulo = cartao.nome,
                tipo = cartao.tipo,
                onClick = { aoAbrir(cartao) },
                conteudo = {},
            )
        }
    }
}

// Capa de um favorito com o selo do tipo e o nome embaixo; encolhe um pouco ao ser pressionada.
@Composable
private fun CapaComSelo(cartao: Cartao, aoTocar: () -> Unit) {
    // Pressing shrinks the tile to 96% through animateFloatAsState, and releasing returns it to
    // full size with the same Movimento.toque spec.
    val interacao = remember { MutableInteractionSource() }
    val pressionado by interacao.collectIsPressedAsState()
    val escala by animateFloatAsState(
        targetValue = if (pressionado) 0.96f else 1f,
        animationSpec = Movimento.toque(),
        label = "capaSelo",
    )
    // scale comes first in the chain, so the clip, the focus outline and the content all shrink
    // together.
    Column(
        modifier = Modifier
            .scale(escala)
            .clip(RoundedCornerShape(9.dp))
            .focoTv("fav:${cartao.chave}")
            .clickable(interacao, null) {
                // The same "fav:<chave>" string is given to focoTv, to this note and to
                // capaDeOrigem on the cover below, and the note is written before aoTocar runs.
                OrigemDaFicha.anotar("fav:${cartao.chave}", cartao.chave)
                aoTocar()
            },
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Live channels get a 16:9 box with Fit, so a logo is shown whole; films and series get
        // 2:3 with Crop, filling the box and cutting off the overflow.
        val razao = if (cartao.tipo == "live") 16f / 9f else 2f / 3f
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(razao)
                .capaDeOrigem("fav:${cartao.chave}")
                .clip(RoundedCornerShape(9.dp))
                .background(Cores.elevada),
            contentAlignment = Alignment.TopStart,
        ) {
            CapaCarregando(
                url = cartao.capa,
                contentDescription = cartao.nome,
                modifier = Modifier.fillMaxSize(),
                contentScale = if (cartao.tipo == "live") ContentScale.Fit else ContentScale.Crop,
            )
            // The type pill is aligned to the cover's top-left corner with a 6dp inset.
            SeloDeTipo(rotuloDoTipo(cartao.tipo), Modifier.align(Alignment.TopStart).padding(6.dp))
        }
        Spacer(Modifier.height(6.dp))
        // The name is capped at two lines with an ellipsis, so a long title can't make the tile
        // taller than that.
        Text(
            cartao.nome,
            style = Tipo.miudo.copy(color = Cores.texto, fontSize = 11.5.sp.tamanhoTv(14.sp)),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Row used in list mode by favourites and by the list page: thumbnail, title with a type pill, and
 * the trailing slot conteudo, which favourites leave empty and the list page fills with its remove
 * button.
 */
@Composable
private fun LinhaDeTitulo(
    capa: String?,
    titulo: String,
    tipo: String,
    onClick: () -> Unit,
    conteudo: @Composable () -> Unit,
) {
    // Same press-to-shrink pattern as CapaComSelo but milder, at 98%, since the row spans the full
    // width.
    val fonte = remember { MutableInteractionSource() }
    val pressionada by fonte.collectIsPressedAsState()
    val escala by animateFloatAsState(
        targetValue = if (pressionada) 0.98f else 1f,
        animationSpec = Movimento.toque(),
        label = "linhaTitulo",
    )
    // The end padding is 4dp instead of 8dp, which keeps the trailing conteudo close to the edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .scale(escala)
            .clip(RoundedCornerShape(10.dp))
            .background(Cores.superficie)
            .focoTv()
            .clickable(interactionSource = fonte, indication = null, onClick = onClick)
            .padding(start = 8.dp, top = 8.dp, bottom = 8.dp, end = 4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Capa miniatura — filmes/séries em 2:3, canais ao vivo em 1:1.
        Box(
            modifier = Modifier
                .width(48.dp)
                .aspectRatio(if (tipo == "live") 1f else 2f / 3f)
                .clip(RoundedCornerShape(6.dp))
                .background(Cores.elevada),
        ) {
            CapaCarregando(
                url = capa,
                contentDescription = titulo,
                modifier = Modifier.fillMaxSize(),
                contentScale = if (tipo == "live") ContentScale.Fit else ContentScale.Crop,
            )
        }
        Spacer(Modifier.width(12.dp))
        // weight(1f) gives the text column whatever is left after the 48dp thumbnail, the 12dp gap
        // and conteudo, so long titles wrap instead of pushing the trailing slot out.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                text = titulo,
                style = Tipo.corpo.copy(fontSize = 13.5.sp.tamanhoTv(18.sp), fontWeight = FontWeight.Medium),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(4.dp))
            SeloDeTipo(rotuloDoTipo(tipo))
        }
        conteudo()
    }
}

/** Botão circular focável com o conteúdo centralizado. */
@Composable
internal fun BotaoRedondo(
    onClick: () -> Unit,
    conteudo: @Composable () -> Unit,
) {
    // Foco TV com halo circular, acompanhando o formato do botão.
    Box(
        modifier = Modifier
            .size(alvoTv(40.dp))
            .clip(CircleShape)
            .focoTv(forma = CircleShape)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        conteudo()
    }
}

/** "Suas listas": grade de listas do usuário, criação e edição. */
@Composable
private fun GradeDeListas(
    model: SessaoViewModel,
    pad: Dp,
    padV: Dp,
    emGrade: Boolean,
    aoAbrir: (String) -> Unit,
) {
    // The creating flag is kept as a MutableState object so it can be read here through delegation
    // and also handed whole to the form and the "new list" button, which flip it themselves.
    val criandoEstado = remember { mutableStateOf(false) }
    var criando by criandoEstado
    // The name and saving flags are passed to the form as state objects, so what is typed survives
    // recompositions of this grid.
    val nome = remember { mutableStateOf("") }
    val salvando = remember { mutableStateOf(false) }
    var editada by remember { mutableStateOf<ListaComItens?>(null) }
    val porChave = LocalCatalogoPorChave.current

    // With no lists, the empty state's button only sets criando; the next recomposition skips this
    // branch and shows the grid with the form as its header.
    if (model.listas.isEmpty() && !criando) {
        Vazio(
            "Você não tem listas",
            "Separe títulos do seu jeito, como \"Domingo à tarde\".",
        ) {
            BotaoSolido(
                "Criar uma lista",
                { criando = true },
                modifier = Modifier.widthIn(max = 260.dp).focoInicialTv(),
            )
        }
        return
    }

    // The displayed order comes from model.listasOrdenadas, while the drop callback below reports
    // against the ids of model.listas under the "listas" group.
    val listasOrdenadas = model.listasOrdenadas
    // Arguments are positional: items, key, columns (150dp adaptive, 220dp on TV, or one column),
    // bottom padding, spacing, drop callback, extra top padding, header and footer.
    ColecaoReordenavel(
        listasOrdenadas,
        { it.id },
        if (emGrade) GridCells.Adaptive(if (TelaTv.ativa) 220.dp else 150.dp) else GridCells.Fixed(1),
        pad,
        if (emGrade) 14.dp else 8.dp,
        { ids -> model.salvarOrdem("listas", model.listas.map { it.id }, ids) },
        padV,
        {
            if (criando) {
                // maxLineSpan makes the form span a whole row, so it never shares a line with a
                // list card; as a header item, the "@nova" key is not in local, so the reorder
                // callback ignores it.
                item(key = "@nova", span = { GridItemSpan(maxLineSpan) }) {
                    GradeDeListasFormulario(model, nome, salvando, criandoEstado)
                }
            }
        },
        {
            if (!criando) {
                // The "new list" button shows only while not creating, so the form and this button
                // never appear together.
                item(key = "@mais") { GradeDeListasBotaoNova(emGrade, criandoEstado) }
            }
        },
    ) { lista ->
        if (emGrade) {
            // Both layouts open the list by its id, which TelaSuaLista stores in listaAberta.
            CartaoDeLista(lista, porChave, { aoAbrir(lista.id) })
        } else {
            LinhaDeListaPropria(lista, porChave, { aoAbrir(lista.id) })
        }
    }
    // While editada holds a list, the edit sheet is shown for it, and its dismiss callback sets
    // editada back to null.
    editada?.let { lst ->
        EditarLista(
            lst,
            { id, novoNome -> model.renomearLista(id, novoNome) },
            { model.apagarLista(it) },
            { editada = null },
        )
    }
}

/** Capas (URLs) da lista para o mosaico, das entradas mais recentes, com fallback para a capa do item. */
fun capasDaLista(lista: ListaComItens, porChave: Map<String, Cartao>): List<String> {
    // Newest first by criadoEm compared as strings; a missing date counts as the empty string and
    // so sorts after every dated item.
    val recentes = lista.itens.sortedByDescending { it.criadoEm ?: "" }
    // The catalogue cover from porChave wins over the cover stored in the item, and blank or
    // missing covers are dropped, so only non-blank URLs go on.
    val capas = recentes.mapNotNull { item ->
        (porChave[item.chave]?.capa ?: item.capa)?.takeIf { it.isNotBlank() }
    }
    // For example, six usable covers yield the four newest, and three yield only the newest one.
    return capaDaLista(capas)
}

/**
 * Regra do mosaico da lista: 4 capas entram no mosaico; com menos de 4, usa apenas a capa
 * mais recente como capa única da lista. A lista chega ordenada da mais recente para a menos.
 */
fun capaDaLista(capasRecentes: List<String>): List<String> {
    // An empty input gives an empty result, sizes 1 to 3 give one cover, and 4 or more give
    // exactly four, so callers only ever see 0, 1 or 4 URLs.
    return if (capasRecentes.size >= 4) capasRecentes.take(4) else capasRecentes.take(1)
}

/**
 * Os três estados da aba Lista, os dois últimos aqui embaixo ao lado
 * do seletor de vistas.
 */
enum class VistaDaLista {
    Raiz, Listas, Aparencia
}

/**
 * A célula de capa de uma lista: até quatro retratos lado a lado,
 * com CROP (preenche a célula e corta a sobra, sem esticar, sem
 * deixar barra preta).
 *
 * Layout por nº de capas válidas (sem placeholder; sem foto real
 * não desenha):
 *   - 0 capas → Ícone de lista em vez da grade (tema).
 *   - 1 capa  → 1 célula cheia.
 *   - 2 capas → [1×2]: duas colunas.
 *   - 3 capas → [1×3]: três colunas.
 *   - 4 capas → [2×2]: grade 2 colunas × 2 linhas.
 *   - 5+ capas → só as primeiras 4 (a lista nunca cresce a célula).
 *
 * Cada retrato: Crop centralizado; onError apaga AQUELA célula (sem
 * tampar as irmãs); o update do listUrls rearma a carga da URL
 * nova; recomposição NUNCA mexe no que já carregou (estabilidade).
 */
@Composable
private fun CapaDaLista(list: List<String>, modifier: Modifier) {
    // Lista crua vinda do mapa (fachada já dedupa posições, capas
    // válidas seguem). Deduplicada AQUI também por defesa (uma
    // mesma URL nunca ocupa duas células, mesmo se o mapa mudar
    // sob a lista futuramente… barato).
    val listClean = remember(list) {
        // Recomputed only when list changes: blanks are removed, repeats collapsed and at most
        // four kept, so [a, "", a, b] becomes [a, b] and is drawn as two columns.
        list.filter {
            it.isNotBlank()
        }.distinct().take(4)
    }
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Cores.fundo),
        contentAlignment = Alignment.Center
    ) {
        if (listClean.isEmpty()) {
            // Zero capa real (lista vazia ou só regras pendentes):
            // PlaylistPlay no tom secundário, como o Ícone já é.
            IconeLista(
                Modifier.size(22.dp),
                Cores.fraco
            )
            return
        }
        // take(4) keeps the size at 4 or below, and the empty case returned above, so these
        // branches cover every size listClean can have.
        when (listClean.size) {
            1 -> CelulaDeCapa(
                listClean.first(),
                Modifier.fillMaxSize()
            )

            2, 3 -> Row(Modifier.fillMaxSize()) {
                // Every column except the last one gets a 1dp end padding, which leaves 1dp gaps
                // between the equal-weight columns.
                listClean.forEachIndexed { i, url ->
                    CelulaDeCapa(
                        url = url,
                        modifier = Modifier
                            .fillMaxHeight()
                            .weight(1f)
                            .padding(
                                end = if (i ==
                                    listClean.lastIndex
                                ) {
                                    0.dp
                                } else {
                                    1.dp
                                }
                            )
                    )
                }
            }

            // Two equal columns, each holding two equal rows; the left column's 1dp end padding
            // and the 1dp spacer in each column form the cross-shaped gap between the four covers.
            4 -> Row(Modifier.fillMaxSize()) {
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .padding(end = 1.dp)
                ) {
                    CelulaDeCapa(
                        url = listClean[0],
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                    Spacer(Modifier.height(1.dp))
                    CelulaDeCapa(
                        url = listClean[1],
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                }
                Column(
                    Modifier
                        .weight(1f)
                        .fillMaxHeight()
                ) {
                    CelulaDeCapa(
                        url = listClean[2],
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                    Spacer(Modifier.height(1.dp))
                    CelulaDeCapa(
                        url = listClean[3],
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                    )
                }
            }
        }
    }
}

/**
 * Linha de uma lista do próprio usuário: capa, nome, resumo de itens
 * e o ícone de linhas à direita. Toque (sem indicação) chama [function].
 */
@Composable
private fun LinhaDeListaPropria(itens: ListaComItens, map: Map<String, Cartao>, function: () -> Unit) {
    // capasDaLista yields 0, 1 or 4 URLs, so this 56dp thumbnail shows the icon, one full cover or
    // the 2×2 grid.
    val list = remember(itens, map) { capasDaLista(itens, map) }
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(Cores.superficie)
            .focoTv("lista:" + itens.id)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = { function() }
            )
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        CapaDaLista(list, Modifier.size(56.dp))
        Spacer(Modifier.width(14.dp))
        Column(Modifier.weight(1f)) {
            Text(
                itens.nome,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = Tipo.corpo.copy(
                    fontSize = 14.sp.tamanhoTv(18.sp),
                    fontWeight = FontWeight.Medium
                )
            )
            // resumoDaLista receives only the item count.
            Text(resumoDaLista(itens.itens.size), style = Tipo.miudo)
        }
        IconeLinhas(Modifier.size(18.dp), Cores.apagado)
    }
}

/**
 * Square card for a list in grid mode: the cover mosaic with a count badge, then the name and the
 * item summary; it shrinks to 96% while pressed.
 */
@Composable
private fun CartaoDeLista(
    lista: ListaComItens,
    porChave: Map<String, Cartao>,
    aoAbrir: () -> Unit,
    modifier: Modifier = Modifier
) {
    // Remembered per list and catalogue map, so the sort and lookups inside capasDaLista rerun
    // only when either of them changes.
    val capas = remember(lista, porChave) { capasDaLista(lista, porChave) }

    val fonte = remember { MutableInteractionSource() }
    val pressionado = fonte.collectIsPressedAsState()
    val escala by animateFloatAsState(
        targetValue = if (pressionado.value) 0.96f else 1f,
        animationSpec = Movimento.toque(),
        label = "cartaoLista"
    )

    Column(
        modifier = modifier
            .scale(escala)
            .clip(RoundedCornerShape(12.dp))
            .focoTv("lista:${lista.id}")
            .clickable(interactionSource = fonte, indication = null, onClick = { aoAbrir() })
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1f)
                .clip(RoundedCornerShape(12.dp))
                .background(Cores.elevada)
        ) {
            // Sem capas: ícone; uma capa: ocupa tudo; mais: mosaico em linhas de duas.
            if (capas.isEmpty()) {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    IconeLista(Modifier.size(34.dp), Cores.apagado)
                }
            } else if (capas.size == 1) {
                // A single cover fills the whole square with Crop.
                AsyncImage(
                    model = capas.first(),
                    contentDescription = null,
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Crop
                )
            } else {
                // In this branch capasDaLista has returned four URLs, so chunked(2) makes two rows
                // of two; each row and each image is weighted 1f, and the 0.5dp padding on each
                // image leaves a 1dp seam between neighbours.
                Column(modifier = Modifier.fillMaxSize()) {
                    for (linha in capas.chunked(2)) {
                        Row(modifier = Modifier.weight(1f)) {
                            for (capa in linha) {
                                AsyncImage(
                                    model = capa,
                                    contentDescription = null,
                                    modifier = Modifier
                                        .weight(1f)
                                        .fillMaxHeight()
                                        .padding(0.5.dp),
                                    contentScale = ContentScale.Crop
                                )
                            }
                        }
                    }
                }
            }

            // Faixa escura no pé da capa: deixa a contagem legível sobre capas claras.
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .fillMaxWidth()
                    .height(44.dp)
                    .background(Brush.verticalGradient(listOf(Color.Transparent, Color.Black.copy(alpha = 0.70f))))
            )

            // The count badge sits in the bottom-right corner over the gradient strip and shows
            // the raw item count.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(8.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(Color.Black.copy(alpha = 0.55f))
                    .padding(horizontal = 7.dp, vertical = 3.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconeLinhas(Modifier.size(12.dp), Color.White)
                Spacer(Modifier.width(4.dp))
                Text(
                    text = lista.itens.size.toString(),
                    style = Tipo.miudo.copy(fontSize = 11.sp.tamanhoTv(13.sp), fontWeight = FontWeight.SemiBold, color = Color.White)
                )
            }
        }

        Spacer(Modifier.height(8.dp))
        Text(
            text = lista.nome,
            style = Tipo.corpo.copy(fontSize = 14.sp.tamanhoTv(18.sp), fontWeight = FontWeight.Medium),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
        Text(
            resumoDaLista(lista.itens.size),
            style = Tipo.miudo
        )
    }
}

// This file holds part of the list-screen code: the grid/list toggle of a list page, a helper
// that saves the order of a list's items, and the favourites sort.

/* =====================================================================
 * Lógica
 * ===================================================================== */

/** Alterna entre grade e lista dentro da lista e guarda a escolha nas preferências. */
private fun alternarEmGrade(
    context: Context,
    emGrade: MutableState<Boolean>,
) {
    // The flip comes first so the value written to Prefs is the new one; PaginaDaLista reads the
    // same "dentroDaLista" key, so the choice applies to every list page.
    emGrade.value = !emGrade.value
    Prefs.salvarEmGrade(context, "dentroDaLista", emGrade.value)
}

/**
 * Grava a ordem da lista [chave], passando as chaves dos itens de [lista] e [chavesVisiveis].
 */
private fun salvarOrdemDaLista(
    sessao: SessaoViewModel,
    chave: String,
    lista: ListaComItens,
    chavesVisiveis: List<String>,
) {
    // Passes the group name (PaginaDaLista uses "lista:<id>"), every item key the list holds, and
    // the keys in their dropped order.
    sessao.salvarOrdem(chave, lista.itens.map { it.chave }, chavesVisiveis)
}

/** Favoritos ordenados A–Z, respeitando a ordem salva. */
fun favoritosOrdenados(
    sessao: SessaoViewModel,
    porChave: Map<String, Cartao>,
): List<Cartao> = aplicarOrdem(
    sessao.favoritos.mapNotNull { porChave[it] }.sortedBy { semAcento(it.nome) },
    sessao.ordem("favoritos"),
) { it.chave }

/** Tela Sua lista: partes Continuar, Listas e Favoritos, com filtros de tipo e modo de exibição. */
@Composable
fun TelaSuaLista(
    sessao: SessaoViewModel,
    espacoInferior: Dp,
    aoRetomar: (ItemHistorico) -> Unit,
    aoMenuContinuar: (ItemHistorico) -> Unit,
    aoAbrirCartao: (Cartao) -> Unit,
) {
    // Part, filter and open list use rememberSaveable, so they come back after the activity is
    // recreated; the two view modes are read from Prefs instead and written back on each toggle.
    val contexto = LocalContext.current
    var parte by rememberSaveable { mutableStateOf(ParteDaLista.CONTINUAR) }
    // Filtro de tipo dos itens da parte
    var filtro by rememberSaveable { mutableStateOf(FiltroDeTipo.TODOS) }
    // Read from Prefs only on first composition; later changes go through the toggles below, which
    // update both the state and Prefs.
    var emGrade by remember { mutableStateOf(Prefs.suaListaEmGrade(contexto)) }
    var listasEmGrade by remember { mutableStateOf(Prefs.emGrade(contexto, "listas", true)) }
    // Lista aberta dentro da aba Minhas Listas; null = mostra a grade.
    var listaAberta by rememberSaveable { mutableStateOf<String?>(null) }
    // Catálogo por chave, usado pra resolver os favoritos.
    val porChave = LocalCatalogoPorChave.current

    // BackHandler is enabled only while listaAberta is set, so the back gesture closes an open
    // list and otherwise falls through to the handlers below it.
    val aoVoltarLista = remember(listaAberta) { { listaAberta = null } }
    BackHandler(enabled = listaAberta != null, onBack = aoVoltarLista)
    // The open list is looked up by id in sessao.listas on each recomposition; if it was deleted,
    // the lookup gives null and the next line clears the id, which returns to the lists grid.
    val itens = sessao.listas.firstOrNull { it.id == listaAberta }
    // Lista aberta some (ex.: excluída) -> volta pra grade.
    if (listaAberta != null && itens == null) listaAberta = null
    // With a list open, the whole tab becomes PaginaDaLista, and the header and parts are not
    // composed at all.
    if (itens != null) {
        val aoFecharLista = remember(listaAberta) { { listaAberta = null } }
        PaginaDaLista(itens = itens, sessao = sessao, espacoInferior = espacoInferior, aoAbrirCartao = aoAbrirCartao, aoFechar = aoFecharLista)
        return
    }
    val ehTv = LocalEhTv.current
    // Altura do cabeçalho medida na hora (título, abas, filtros).
    var alturaDoTopo by remember { mutableIntStateOf(0) }
    val densidade = LocalDensity.current
    // alturaDoTopo starts at 0, so on the first frame the top spacing is 0dp until onSizeChanged
    // reports the header's height in pixels, which is converted to dp here.
    val alturaDoTopoDp = with(densidade) { alturaDoTopo.toDp() }
    // On phones the grid's extra top padding is the whole measured header height, so content
    // starts below the header and scrolls under it; on TV it is the fixed overlap, and the content
    // column's padding below adds the remainder.
    val espacoSuperior = if (ehTv) SOBREPOSICAO_DO_TOPO_TV else alturaDoTopoDp
    val fundo = Cores.fundo
    // Header and content share the TopStart corner of one Box, so the content relies on its top
    // padding to start clear of the header.
    Box(
        modifier = Modifier.fillMaxSize().background(fundo),
        contentAlignment = Alignment.TopStart,
    ) {
        // Cabeçalho fixo (título, abas e filtros) sobrepondo o topo.
        // À frente do conteúdo rolável (zIndex) pra o degradê e os botões ficarem por cima.
        Column(
            modifier = Modifier.fillMaxWidth()
                .onSizeChanged { alturaDoTopo = it.height }
                .drawBehind { degradeDoTopo(fundo, size.height * 0.62f) }
                .zIndex(1f)
                .statusBarsPadding(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                "Sua lista",
                modifier = Modifier.padding(start = 18.dp, top = 16.dp, bottom = 10.dp),
                style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.SemiBold),
            )
            // Remembered once because it only writes parte, so the same lambda serves every
            // recomposition.
            val aoMudarParte = remember { { novaParte: ParteDaLista -> parte = novaParte } }
            BarraDePartes(parte, aoMudarParte)
            // The Lists part shows a drag hint and its own mode toggle saved under "listas"; the
            // other two parts share the type filters and the single emGrade toggle.
            if (parte == ParteDaLista.LISTAS) {
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 8.dp, end = 10.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text("Segure e arraste pra mudar a ordem", modifier = Modifier.weight(1f), style = Tipo.miudo)
                    // Flips listasEmGrade, then writes the new value under "listas", the key read
                    // with default true when the tab starts.
                    val aoAlternarListas = remember(contexto) {
                        {
                            listasEmGrade = !listasEmGrade
                            Prefs.salvarEmGrade(contexto, "listas", listasEmGrade)
                        }
                    }
                    BotaoDeModo(listasEmGrade, aoAlternarListas)
                }
            } else {
                // Só mostra os filtros desta parte (Continuar vs Favoritos usam IDs diferentes).
                // Tipos presentes na aba: ao vivo só aparece se houver canais nela.
                val historico = sessao.historico
                val favoritos = sessao.favoritos
                // Types present in the current part: history items carry tipo directly, while
                // favourites are keys whose prefix before ':' is the type, so "live:42" gives
                // "live".
                val tiposPresentes = remember(parte, historico, favoritos) {
                    if (parte == ParteDaLista.CONTINUAR) historico.map { it.tipo }.toSet()
                    else favoritos.map { chave -> chave.substringBefore(':') }.toSet()
                }
                Row(
                    modifier = Modifier.fillMaxWidth().padding(start = 18.dp, top = 12.dp, end = 10.dp, bottom = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    val rolagemFiltros = rememberScrollState()
                    Row(
                        modifier = Modifier.weight(1f).esmaecerPontas(rolagemFiltros).horizontalScroll(rolagemFiltros),
                        horizontalArrangement = Arrangement.spacedBy(8.dp),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Filters with no tipo or a tipo other than "live" are always shown; the
                        // live filter appears only if the current part holds at least one live
                        // item.
                        FiltroDeTipo.entries.filter { t ->
                            t.tipo == null || t.tipo != "live" || t.tipo in tiposPresentes
                        }.forEach { t ->
                            val selecionadoTipo = filtro == t
                            // Remembered per filter entry, so each pill keeps a stable click
                            // lambda.
                            val aoSelecionarTipo = remember(t) { { filtro = t } }
                            Pilula(t.rotulo, selecionadoTipo) {
                                aoSelecionarTipo()
                            }
                        }
                    }
                    // Same flip-then-save toggle for the Continuar and Favoritos view, written
                    // with salvarSuaListaEmGrade; both parts follow this one flag.
                    val aoAlternarEmGrade = remember(contexto) {
                        {
                            emGrade = !emGrade
                            Prefs.salvarSuaListaEmGrade(contexto, emGrade)
                        }
                    }
                    BotaoDeModo(emGrade, aoAlternarEmGrade)
                }
            }
            Spacer(Modifier.height(10.dp))
        }

        // Conteúdo da parte (grade/lista).
        Column(
            modifier = Modifier.fillMaxSize()
                .then(
                    if (ehTv) Modifier.padding(top = (alturaDoTopoDp - SOBREPOSICAO_DO_TOPO_TV).coerceAtLeast(0.dp))
                    else Modifier
                ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // Slide direction follows enum order: moving to a later part enters from the right and
            // exits to the left, and moving back does the reverse. The offset is one eighth of the
            // width (800px wide gives 100px), combined with a fade.
            AnimatedContent(
                targetState = parte,
                modifier = Modifier.weight(1f),
                transitionSpec = {
                    val direcao = if (targetState.ordinal > initialState.ordinal) 1 else -1
                    (slideInHorizontally(animationSpec = Movimento.entrada(), initialOffsetX = { largura -> largura / 8 * direcao }) +
                        fadeIn(animationSpec = Movimento.entrada()))
                        .togetherWith(slideOutHorizontally(animationSpec = Movimento.saida(), targetOffsetX = { largura -> -largura / 8 * direcao }) +
                            fadeOut(animationSpec = Movimento.saida()))
                },
                label = "parteDaLista",
            ) { atual ->
                when (atual) {
                    ParteDaLista.CONTINUAR -> {
                        // Histórico, preferências e filtro como chaves: a lista é recalculada quando mudam.
                        val historico = sessao.historico
                        val preferenciasDosPerfis = sessao.preferenciasDosPerfis
                        val filtroTipo = filtro
                        // The remember keys are the history, the profile preferences and the
                        // filter, so the filtered continuarOrdenado list is recomputed only when
                        // one of them changes; with the all filter, whose tipo is null, nothing is
                        // dropped.
                        val lista = remember(historico, preferenciasDosPerfis, filtroTipo) {
                            sessao.continuarOrdenado.filter { t ->
                                filtro.tipo == null || t.tipo == filtro.tipo
                            }
                        }
                        // The callback is typed List<Any?> and cast to List<String>; it gives
                        // salvarOrdem the "continuar" group, the keys of the whole history and the
                        // dropped keys, which are only the filtered items on screen.
                        val aoReordenar = remember(sessao) {
                            { keys: List<Any?> ->
                                @Suppress("UNCHECKED_CAST")
                                val chaves = keys as List<String>
                                sessao.salvarOrdem("continuar", sessao.historico.map { h -> chaveDoCatalogo(h) }, chaves)
                            }
                        }
                        ContinuarDaLista(lista, emGrade, espacoInferior, espacoSuperior, aoRetomar, aoMenuContinuar, aoReordenar)
                    }
                    ParteDaLista.LISTAS -> {
                        // Opening a list only stores its id; the next recomposition finds it in
                        // sessao.listas and shows PaginaDaLista.
                        val aoMudarListaAberta = remember(sessao) {
                            { id: String -> listaAberta = id }
                        }
                        // Positional arguments: bottom padding, extra top padding, the lists grid
                        // flag and the open callback.
                        GradeDeListas(sessao, espacoInferior, espacoSuperior, listasEmGrade, aoMudarListaAberta)
                    }
                    ParteDaLista.FAVORITOS -> {
                        // Observa favoritos, catálogo, preferências e o filtro dos itens para
                        // recalcular a lista só quando algo disso muda.
                        val favoritosSessao = sessao.favoritos
                        val filtroTipo = filtro
                        val preferenciasDosPerfis = sessao.preferenciasDosPerfis
                        // Recomputed when favourites, the catalogue map, the filter or profile
                        // preferences change; favoritosOrdenados drops favourites missing from
                        // porChave before the type filter runs.
                        val lista = remember(favoritosSessao, porChave, filtroTipo, preferenciasDosPerfis) {
                            favoritosOrdenados(sessao, porChave).filter { c ->
                                filtro.tipo == null || c.tipo == filtro.tipo
                            }
                        }
                        val aoReordenar = remember(sessao) {
                            { keys: List<Any?> ->
                                @Suppress("UNCHECKED_CAST")
                                val chaves = keys as List<String>
                                // Saves under "favoritos" with every favourite key, not only the
                                // filtered ones on screen, plus the dropped order;
                                // favoritosOrdenados reads this group back through sessao.ordem.
                                sessao.salvarOrdem("favoritos", sessao.favoritos.toList(), chaves)
                            }
                        }
                        FavoritosDaLista(lista, emGrade, espacoInferior, espacoSuperior, sessao, aoAbrirCartao, aoReordenar)
                    }
                }
            }
        }
    }
}

/**
 * Small accessors over MutableState holders; each one only reads or writes value.
 */
private fun parteSelecionada(state: MutableState<ParteDaLista>): ParteDaLista {
    return state.value
}

private fun filtroSelecionado(state: MutableState<FiltroDeTipo>): FiltroDeTipo {
    return state.value
}

private fun suaListaEmGrade(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun definirSuaListaEmGrade(state: MutableState<Boolean>, valor: Boolean) {
    state.value = valor
}

private fun listasEmGrade(state: MutableState<Boolean>): Boolean {
    return state.value
}

private fun definirListasEmGrade(state: MutableState<Boolean>, valor: Boolean) {
    state.value = valor
}

private fun textoDaBusca(state: MutableState<String>): String {
    return state.value
}

/**
 * Reads the int state through intValue, which avoids boxing the number.
 */
private fun valorDoContador(state: MutableIntState): Int {
    return state.intValue
}

/**
 * Flips through the accessors, then saves the new value under "listas", in the same order as the
 * inline toggle in TelaSuaLista.
 */
private fun alternarListasEmGrade(context: Context, state: MutableState<Boolean>) {
    definirListasEmGrade(state, !listasEmGrade(state))
    Prefs.salvarEmGrade(context, "listas", listasEmGrade(state))
}

private fun escolherFiltro(tipo: FiltroDeTipo, state: MutableState<FiltroDeTipo>) {
    state.value = tipo
}

/**
 * Same flip-then-save order for the Continuar/Favoritos flag, written with salvarSuaListaEmGrade.
 */
private fun alternarSuaListaEmGrade(context: Context, state: MutableState<Boolean>) {
    definirSuaListaEmGrade(state, !suaListaEmGrade(state))
    Prefs.salvarSuaListaEmGrade(context, suaListaEmGrade(state))
}

@Composable
private fun BarraDePartes(lista: ParteDaLista, aoEscolher: (ParteDaLista) -> Unit) {
    // Position and width of each part's label, filled in by onGloballyPositioned; it is a state
    // map so the indicator recomposes once the measurements arrive.
    val medidas = remember { mutableStateMapOf<ParteDaLista, Medida>() }
    val medida = medidas[lista]
    // x and width animate from the previous selection to the new one; before the first measurement
    // both targets are 0f.
    val xParte by animateFloatAsState(
        targetValue = medida?.esquerda ?: 0f,
        animationSpec = Movimento.entrada(),
        label = "xParte"
    )
    val larguraParte by animateFloatAsState(
        targetValue = medida?.largura ?: 0f,
        animationSpec = Movimento.entrada(),
        label = "larguraParte"
    )
    val density = LocalDensity.current
    Box(Modifier.fillMaxWidth()) {
        Row(
            Modifier
                .horizontalScroll(rememberScrollState())
                .padding(horizontal = 10.dp)
        ) {
            for (parte in ParteDaLista.entries) {
                val selecionada = parte == lista
                val rotulo = parte.rotulo
                val style = Tipo.corpo.copy(
                    color = if (selecionada) Cores.texto else Cores.fraco,
                    fontSize = 14.sp.tamanhoTv(18.sp),
                    fontWeight = if (selecionada) FontWeight.SemiBold else FontWeight.Normal
                )
                Text(
                    text = rotulo,
                    modifier = Modifier
                        .onGloballyPositioned {
                            // Each layout pass records the label's x in the Row and its full width
                            // including the 8dp padding, since this modifier comes before the
                            // padding in the chain.
                            medidas[parte] = Medida(it.positionInParent().x, it.size.width.toFloat(), 0f)
                        }
                        .clip(RoundedCornerShape(10.dp))
                        .focoTv("parte:" + parte.name)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { aoEscolher(parte) }
                        .padding(horizontal = 8.dp, vertical = 10.dp),
                    style = style
                )
            }
        }
        // Indicador sob a parte escolhida, descontando o recuo da linha e do texto.
        if (medida != null && larguraParte > 0f) {
            // Drawn only after the selected part is measured and its animated width is above zero.
            // The offset adds the Row's 10dp and the label's 8dp start padding, and the width
            // removes 16dp: at density 2, a label at x = 100px that is 80px wide gives an offset
            // of 136px and a width of 48px, which is 24dp.
            Box(
                Modifier
                    .align(Alignment.BottomStart)
                    .offset { IntOffset((xParte + 10.dp.toPx() + 8.dp.toPx()).toInt(), 0) }
                    .width(with(density) { (larguraParte - 16.dp.toPx()).coerceAtLeast(0f).toDp() })
                    .height(3.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Cores.acento)
            )
        }
    }
    // A 1dp divider sits outside the Box, so it spans the full width beneath the tabs and the
    // indicator.
    Box(
        Modifier
            .fillMaxWidth()
            .height(1.dp)
            .background(Cores.linha)
    )
}

/** Cartão "Nova lista". */
@Composable
internal fun CartaoNovaLista(aoClicar: () -> Unit) {
    // Clique sem indicação visual; o foco da TV já destaca o cartão
    val interacao = remember { MutableInteractionSource() }
    // Uses the fixed focus key "lista:@nova", next to the "lista:<id>" keys of the list cards.
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .focoTv("lista:@nova")
            .clickable(interactionSource = interacao, indication = null) { aoClicar() }
    ) {
        // Square bordered tile with a plus icon, matching the 1:1 cover of CartaoDeLista so it
        // lines up with the list cards in the grid.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .aspectRatio(1.0f)
                .clip(RoundedCornerShape(12.dp))
                .border(1.5.dp, Cores.linha2, RoundedCornerShape(12.dp)),
            contentAlignment = Alignment.Center
        ) { IconeMais(Modifier.size(30.dp), Cores.fraco) }
        Spacer(Modifier.height(8.dp))
        Text("Nova lista", style = Tipo.corpo.copy(fontSize = 14.sp.tamanhoTv(18.sp)))
    }
}

/**
 * A página de uma lista aberta: os títulos dela em grade ou em linhas (a escolha fica guardada),
 * a ordem por arrasto, tirar um título, e a folha de editar (renomear e apagar).
 */
@Composable
private fun PaginaDaLista(
    itens: ListaComItens,
    sessao: SessaoViewModel,
    espacoInferior: Dp,
    aoAbrirCartao: (Cartao) -> Unit,
    aoFechar: () -> Unit,
) {
    val contexto = LocalContext.current
    // Read from Prefs, with default true, when this page is first composed, so every list opens in
    // the mode last chosen on any list.
    val emGrade = remember { mutableStateOf(Prefs.emGrade(contexto, "dentroDaLista", true)) }
    var editando by remember { mutableStateOf(false) }
    val porChave = LocalCatalogoPorChave.current
    // Order group for this list; the same string is read here through sessao.ordem and written by
    // salvarOrdemDaLista on drop.
    val grupo = "lista:${itens.id}"
    // Reapplied on every recomposition: the list's items are arranged by the saved order for this
    // group, matched by chave.
    val ordenados = aplicarOrdem(itens.itens, sessao.ordem(grupo)) { it.chave }
    Column(Modifier.fillMaxSize().background(Cores.fundo).statusBarsPadding()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 8.dp, top = 8.dp, end = 10.dp, bottom = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The back icon calls aoFechar, which clears listaAberta just like the BackHandler in
            // TelaSuaLista.
            BotaoRedondo(aoFechar) { IconeVoltar(Modifier.size(20.dp), Cores.texto) }
            Column(Modifier.weight(1f).padding(start = 6.dp)) {
                Text(
                    itens.nome,
                    style = Tipo.titulo.copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(resumoDaLista(itens.itens.size), style = Tipo.miudo)
            }
            BotaoRedondo({ editando = true }) { IconeLapis(Modifier.size(18.dp), Cores.texto) }
            BotaoDeModo(emGrade.value) { alternarEmGrade(contexto, emGrade) }
        }
        // The empty state uses the list's own name as its title.
        if (ordenados.isEmpty()) {
            Vazio(itens.nome, "Para salvar um título numa lista, use a página dele.")
        } else {
            // No paddingExtra here, because the page's own header sits in the Column above, so the
            // grid already starts below it.
            ColecaoReordenavel(
                itens = ordenados,
                chave = { it.chave },
                colunas = if (emGrade.value) GridCells.Adaptive(if (TelaTv.ativa) 144.dp else 104.dp) else GridCells.Fixed(1),
                bottomPadding = espacoInferior,
                espaco = if (emGrade.value) 12.dp else 8.dp,
                aoSoltar = { chaves -> salvarOrdemDaLista(sessao, grupo, itens, chaves) },
            ) { item ->
                // Fora do catálogo carregado, o cartão sai do que a lista guardou da obra.
                val cartao = porChave[item.chave] ?: Cartao(
                    item.chave.substringBefore(':'), item.chave.substringAfter(':'), item.titulo.orEmpty(),
                    item.capa, "", null, item.titulo.orEmpty(),
                )
                // In grid mode the remove button is overlaid on the cover's top-right corner; in
                // list mode it goes in the row's trailing slot.
                if (emGrade.value) {
                    Box {
                        CapaComSelo(cartao) { aoAbrirCartao(cartao) }
                        Box(Modifier.align(Alignment.TopEnd)) { PaginaDaListaBotao(sessao, itens, item) }
                    }
                } else {
                    LinhaDeTitulo(cartao.capa, cartao.nome, cartao.tipo, { aoAbrirCartao(cartao) }) {
                        PaginaDaListaBotao(sessao, itens, item)
                    }
                }
            }
        }
    }
    if (editando) {
        // Renaming and deleting go straight to the session; after a delete, TelaSuaLista no longer
        // finds the id and closes this page.
        EditarLista(itens, sessao::renomearLista, sessao::apagarLista) { editando = false }
    }
}

/** Uma célula do mosaico da capa: a foto cortada para preencher; sem foto, a célula fica vazia. */
@Composable
private fun CelulaDeCapa(url: String, modifier: Modifier) = CapaCarregando(url, null, modifier)

private const val TAG_SUA_LISTA = "sua-lista"
