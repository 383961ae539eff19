/*
 * Builds the live TV screen, which has three columns: categories, the channels of the chosen
 * category, and a preview of the focused channel with its current and next programmes. It can also
 * swap the whole screen for a time-grid guide. `categoria` and the favourites set filter the
 * channels into `visiveis`. Focusing a channel row sets `selecionado`, and that drives the
 * preview. Focus jumps between columns are done through FocusRequesters, retried for a number of
 * frames until the target row is composed. Opening the guide stores the focused channel's key in
 * `canalDaVolta`, so focus can land back on it when the guide closes.
 */
package br.rvplayer.player

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.tv.material3.ClickableSurfaceDefaults
import androidx.tv.material3.Surface
import coil.compose.AsyncImage
import kotlinx.coroutines.delay

/** Chave da categoria que mostra todos os canais. */
private const val TODOS_TV = "@todos"

/** Chave da categoria que mostra só os canais favoritos. */
private const val FAVORITOS_TV = "@favoritos"

/**
 * Milliseconds in one minute; it turns minute counts into offsets on the epoch-millisecond times
 * used by the guide window.
 */
private const val MINUTO_MS = 60_000L

/** Largura de um minuto na linha de tempo do guia. */
internal val LARGURA_POR_MINUTO = 6.dp

/** Minutos mostrados antes de agora quando algum canal tem arquivo. */
private const val JANELA_INICIAL_COM_ARQUIVO_MINUTOS = 120

/** Minutos mostrados antes de agora quando nenhum canal tem arquivo. */
private const val JANELA_INICIAL_SEM_ARQUIVO_MINUTOS = 30

/** Numera os canais na ordem da lista, a partir de 1. */
fun numerosDosCanais(canais: List<Cartao>): Map<String, Int> =
    canais.withIndex().associate { (indice, canal) -> canal.chave to indice + 1 }

/** Linha focável das listas da TV; `selecionada` marca o item já escolhido. */
@Composable
fun LinhaTv(
    aoTocar: () -> Unit,
    modifier: Modifier = Modifier,
    aoSegurar: (() -> Unit)? = null,
    selecionada: Boolean = false,
    conteudo: @Composable RowScope.(focada: Boolean) -> Unit
) {
    // Mirrors the Surface's focus so the content lambda can pick a contrasting colour; the Surface
    // only recolours the container and default content by itself.
    var focada by remember {
        mutableStateOf(false)
    }

    // Three looks: selected rows get a faint accent tint, focused rows turn white with black
    // content, and all other rows stay transparent.
    Surface(
        onClick = aoTocar,
        modifier = modifier.fillMaxWidth()
            .onFocusChanged { focada = it.isFocused },
        onLongClick = aoSegurar,
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(10.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (selecionada) {
                Cores.acento.copy(alpha = 0.16F)
            } else {
                Color.Transparent
            },
            contentColor = Cores.texto,
            focusedContainerColor = Color.White,
            focusedContentColor = Color.Black,
        ),
        scale = ClickableSurfaceDefaults.scale(
            focusedScale = if (Movimento.reduzido) {
                // When `Movimento.reduzido` is true the focused row keeps its size; otherwise it
                // grows by 2%.
                1.0F
            } else {
                1.02F
            }
        ),
    ) {
        Row(Modifier.padding(horizontal = 14.dp, vertical = 10.dp), verticalAlignment = Alignment.CenterVertically) {
            // Callers receive the focus flag and usually pass it to LocalContentColorTv, so their
            // text turns black on the white focused background.
            conteudo(focada)
        }
    }
}

/** Barra de progresso fina do programa no ar. */
@Composable
fun BarraDoPrograma(progresso: Float, cor: Color, modifier: Modifier = Modifier) {
    // The track is 3dp tall and drawn at 25% alpha of `cor`; the filled part uses the full colour.
    Box(
        modifier.height(3.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(cor.copy(alpha = 0.25F))
    ) {
        // `progresso` is a width fraction: 0.4 fills 40% of the track.
        Box(Modifier.fillMaxWidth(progresso).fillMaxHeight().background(cor))
    }
}

/**
 * Composes the live screen, or only GuiaTv while `emGuia` is true; the category, channel and
 * preview columns share the filtered list and the FocusRequesters declared below.
 */
@Composable
fun AoVivoTv(
    sessao: SessaoViewModel,
    catalogo: EstadoCatalogo,
    conta: Conta?,
    cacheEpg: CacheDeEpg,
    acoes: AcoesTv
) {
    val canais = catalogo.canais
    // Numbers come from the full channel list, not `visiveis`, so a channel keeps the same number
    // under every category filter.
    val numeros = remember(canais) { numerosDosCanais(canais) }

    // rememberSaveable keeps the chosen category and the guide mode when the activity is
    // recreated.
    var categoria by rememberSaveable {
        mutableStateOf(TODOS_TV)
    }

    var emGuia by rememberSaveable {
        mutableStateOf(false)
    }

    // Built once per channel list and used for two things: hiding empty categories and filtering
    // by category.
    val porCategoria = remember(canais) { canais.groupBy { it.categoriaId } }
    val categorias = remember(catalogo.categoriasAoVivo, porCategoria) {
        // Only categories with at least one channel are listed; one with a null or empty group is
        // dropped.
        catalogo.categoriasAoVivo.filter { !porCategoria[it.id].isNullOrEmpty() }
    }
    // An id that has no group yields an empty list, which shows the "Nenhum canal nesta categoria"
    // placeholder.
    val visiveis = remember(canais, categoria, sessao.favoritos, porCategoria) {
        when (categoria) {
            TODOS_TV -> canais
            FAVORITOS_TV -> canais.filter { sessao.favoritos.contains(it.chave) }
            else -> porCategoria[categoria].orEmpty()
        }
    }

    // Not saved across recreation; set whenever a channel row gains focus, and read by the preview
    // and by `abrirGuia`.
    var selecionado by remember {
        mutableStateOf<Cartao?>(null)
    }

    val primeiroCanal = remember {
        FocusRequester()
    }

    val categoriaEscolhida = remember {
        FocusRequester()
    }

    // Counts focus requests: each `escolher` increments it, so the effect restarts even when the
    // same category is picked again.
    var pedidosDeCanais by remember {
        mutableIntStateOf(0)
    }

    // Cada escolha de categoria leva o foco ao primeiro canal assim que ele aparecer.
    LaunchedEffect(pedidosDeCanais) {
        // Zero means nothing has been chosen yet, so the first composition does not pull focus to
        // the channel list.
        if (pedidosDeCanais == 0) return@LaunchedEffect
        // After a category change the new list is composed on a later frame, so focus is retried
        // once per frame for up to 30 frames; a true result from `tentarFoco` ends the loop.
        repeat(30) {
            withFrameNanos { }
            if (primeiroCanal.tentarFoco()) return@LaunchedEffect
        }
    }

    // Key of the channel to refocus when leaving the guide; GuiaTv also receives it as its
    // starting channel.
    var canalDaVolta by rememberSaveable {
        mutableStateOf<String?>(null)
    }

    val rolagemDasCategorias = rememberLazyListState()
    // A fresh LazyListState per category makes each category open at the top. It is remembered
    // above the guide's early return, so it persists while the guide is showing.
    val rolagemDosCanais = remember(categoria) { LazyListState() }

    val voltaDoGuia = remember {
        FocusRequester()
    }

    // Only the current category's row carries `categoriaEscolhida`, so pressing Left from the
    // channels lands on that row.
    fun Modifier.seEscolhida(chave: String): Modifier =
        if (categoria == chave) focusRequester(categoriaEscolhida) else this

    fun escolher(chave: String) {
        categoria = chave
        pedidosDeCanais++
    }

    fun abrirGuia() {
        // The channel is captured before `emGuia` flips, because the guide needs it both as its
        // starting row and as the row to return to.
        canalDaVolta = selecionado?.chave
        emGuia = true
    }

    // Ao sair do guia, devolve o foco ao canal de onde ele foi aberto.
    LaunchedEffect(emGuia) {
        // The effect runs on every change of `emGuia`, but it acts only when leaving the guide
        // with a saved key.
        val volta = canalDaVolta
        if (emGuia || volta == null) return@LaunchedEffect

        val indice = visiveis.indexOfFirst {
            it.chave == volta
        }

        // A focusRequester attaches only to composed items, so an off-screen channel is scrolled
        // into view first. Index -1 (the channel is no longer in `visiveis`) skips the scroll.
        if (indice >= 0 && rolagemDosCanais.layoutInfo.visibleItemsInfo.none { it.index == indice }) {
            rolagemDosCanais.scrollToItem(indice)
        }

        // Retries for 30 frames. Clearing `canalDaVolta` on success or failure detaches
        // `voltaDoGuia` from the row, and on failure focus falls back to the first channel.
        repeat(30) {
            withFrameNanos { }
            if (voltaDoGuia.tentarFoco()) {
                canalDaVolta = null
                return@LaunchedEffect
            }
        }

        canalDaVolta = null
        primeiroCanal.tentarFoco()
    }

    // The guide replaces the whole screen; returning here skips composing the three columns.
    if (emGuia) {
        GuiaTv(visiveis, numeros, conta, cacheEpg, acoes, canalDaVolta) {
            emGuia = false
        }
        return
    }

    // Fixed widths for the sides (190dp categories, 280dp preview) and all remaining width for the
    // channel list.
    Row(Modifier.fillMaxSize().padding(start = 28.dp, top = 28.dp, end = 24.dp)) {

        Column(Modifier.width(190.dp).fillMaxHeight()) {

            Text("Ao vivo", style = Tipo.titulo.copy(fontSize = 28.sp, fontWeight = FontWeight.Bold))

            Spacer(Modifier.height(14.dp))

            // Right moves focus to the first channel; the event is consumed only when that focus
            // request succeeds, otherwise default navigation handles it.
            LazyColumn(
                modifier = Modifier.weight(1F)
                    .onKeyEvent { e ->
                        e.type == KeyEventType.KeyDown && e.key == Key.DirectionRight && primeiroCanal.tentarFoco()
                    },
                state = rolagemDasCategorias,
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                item(key = TODOS_TV) {
                    LinhaTv(
                        aoTocar = { escolher(TODOS_TV) },
                        modifier = Modifier.seEscolhida(TODOS_TV),
                        selecionada = categoria == TODOS_TV,
                    ) { focada ->
                        Text("Todos", style = Tipo.corpo, color = LocalContentColorTv(focada), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }

                // Counted over the full list, so the Favorites row appears whenever any channel is
                // a favourite, whichever category is shown.
                val favoritos = canais.count { sessao.favoritos.contains(it.chave) }
                if (favoritos > 0) {
                    item(key = FAVORITOS_TV) {
                        LinhaTv(
                            aoTocar = { escolher(FAVORITOS_TV) },
                            modifier = Modifier.seEscolhida(FAVORITOS_TV),
                            selecionada = categoria == FAVORITOS_TV,
                        ) { focada ->
                            Text("Favoritos", style = Tipo.corpo, color = LocalContentColorTv(focada), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }

                items(categorias, key = { it.id }) { cat ->
                    LinhaTv(
                        aoTocar = { escolher(cat.id) },
                        modifier = Modifier.seEscolhida(cat.id),
                        selecionada = categoria == cat.id,
                    ) { focada ->
                        Text(cat.nome, style = Tipo.corpo, color = LocalContentColorTv(focada), maxLines = 1, overflow = TextOverflow.Ellipsis)
                    }
                }
            }
        }

        Spacer(Modifier.width(18.dp))

        // Left anywhere inside the channel column returns to the chosen category's row; the key is
        // consumed only if that row took focus.
        Column(
            Modifier.weight(1F).fillMaxHeight()
                .onKeyEvent { e ->
                    e.type == KeyEventType.KeyDown && e.key == Key.DirectionLeft && categoriaEscolhida.tentarFoco()
                }
        ) {

            // Opens the guide with the channel focused last.
            BotaoTv(
                "Guia",
                { abrirGuia() },
                Modifier.memoriaDeFocoTv("vivo:guia"),
                conteudo = { cor ->
                    IconeRelogio(Modifier.size(18.dp), cor)
                }
            )

            Spacer(Modifier.height(10.dp))

            // Keying by category discards the old list's composition, so rows and their focus
            // requesters are rebuilt for the new category.
            key(categoria) {
                LazyColumn(
                    modifier = Modifier.weight(1F).fillMaxWidth().faixaTv(),
                    state = rolagemDosCanais,
                    contentPadding = PaddingValues(top = 4.dp, bottom = 40.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    if (visiveis.isEmpty()) {
                        item {
                            Text("Nenhum canal nesta categoria", style = Tipo.apoio)
                        }
                    }

                    // Row 0 carries `primeiroCanal` and the row whose key equals `canalDaVolta`
                    // carries `voltaDoGuia`; gaining focus sets `selecionado`, which updates the
                    // preview.
                    itemsIndexed(visiveis, key = { _, c -> c.chave }) { indice, canal ->
                        LinhaTv(
                            aoTocar = { acoes.assistirCanal(canal) },
                            modifier = Modifier
                                .then(if (indice == 0) Modifier.focusRequester(primeiroCanal) else Modifier)
                                .then(if (canal.chave == canalDaVolta) Modifier.focusRequester(voltaDoGuia) else Modifier)
                                .onFocusChanged { if (it.isFocused) selecionado = canal },
                            selecionada = canal.chave == selecionado?.chave,
                        ) { focada ->
                            Text("${numeros[canal.chave] ?: ""}", Modifier.width(44.dp), style = Tipo.miudo, color = LocalContentColorTv(focada))
                            Text(canal.nome, Modifier.weight(1F), style = Tipo.corpo, color = LocalContentColorTv(focada), maxLines = 1, overflow = TextOverflow.Ellipsis)
                        }
                    }
                }
            }
        }

        Spacer(Modifier.width(18.dp))

        // Shows "Escolha um canal" until a channel row has been focused.
        PreviaDoCanal(selecionado, numeros, conta, cacheEpg, Modifier.width(280.dp).fillMaxHeight())
    }
}

/** Cor de conteúdo quando a superfície do item muda com o foco. */
@Composable
fun LocalContentColorTv(focada: Boolean): Color {
    // Black matches the white focused container used by LinhaTv.
    return if (focada) Color.Black else Cores.texto
}

/**
 * Draws the focused channel's logo, number and name, then the programme on air now and up to three
 * next ones, all from the EPG cache.
 */
@Composable
private fun PreviaDoCanal(canal: Cartao?, numeros: Map<String, Int>, conta: Conta?, cacheEpg: CacheDeEpg, modifier: Modifier) {

    Column(
        modifier.clip(RoundedCornerShape(RAIO_TV))
            .background(Cores.superficie)
            .padding(22.dp)
    ) {

        if (canal != null) {

            // Espera um pouco antes de buscar o guia, para não consultar cada canal só atravessado pelo foco.
            LaunchedEffect(canal.id) {
                // Keyed by `canal.id`, so moving focus within 200ms cancels the pending delay;
                // only a channel kept in focus that long reaches `garantir`. Without an account
                // nothing is fetched.
                if (conta == null) return@LaunchedEffect
                delay(200L)
                cacheEpg.garantir(conta, canal.id)
            }

            Box(
                Modifier.fillMaxWidth()
                    .aspectRatio(1.7777778F)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.White.copy(alpha = 0.05F))
            ) {
                AsyncImage(
                    model = canal.capa,
                    contentDescription = canal.nome,
                    modifier = Modifier.fillMaxSize().padding(24.dp),
                    contentScale = ContentScale.Fit
                )
            }

            Spacer(Modifier.height(16.dp))

            Text(
                "${numeros[canal.chave] ?: ""}  ${canal.nome}",
                style = Tipo.titulo.copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )

            // Read during composition; a channel without a schedule gives an empty list, which
            // shows "Sem programação informada".
            val grade = cacheEpg.grade(canal.id).orEmpty()

            // Read on each recomposition only, so "now" moves when the preview recomposes, not on
            // a timer.
            val agora = System.currentTimeMillis()
            // First entry in grade order that has started and not ended. End 0 counts as not ended.
            val atual = grade.firstOrNull {
                it.inicio <= agora && (it.fim == 0L || it.fim > agora)
            }

            // Upcoming entries ordered by start time, at most three. For example, starts at 21:00,
            // 20:30, 22:00 and 23:00 become 20:30, 21:00, 22:00.
            val proximos = grade.filter {
                it.inicio > agora
            }.sortedBy {
                it.inicio
            }.take(3)

            Spacer(Modifier.height(16.dp))

            if (atual == null) {

                Text("Sem programação informada", style = Tipo.miudo)
            } else {

                Text("AGORA", style = Tipo.miudo.copy(color = Cores.acento, fontSize = 11.sp, letterSpacing = 1.2.sp))

                Spacer(Modifier.height(4.dp))

                Text(
                    atual.titulo,
                    style = Tipo.corpo.copy(fontSize = 17.sp, fontWeight = FontWeight.Medium),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2
                )

                val faixa = faixaDeHorario(atual.inicio, atual.fim)
                if (faixa != null) {

                    Text(faixa, style = Tipo.miudo.copy(fontSize = 13.sp))
                }

                // An end of 0 (open-ended) or any end not after the start skips the progress bar.
                if (atual.fim > atual.inicio) {

                    Spacer(Modifier.height(8.dp))

                    BarraDoPrograma(atual.progresso, Cores.acento, Modifier.fillMaxWidth())
                }

                var descricao: String? = atual.descricao
                // A blank description is treated as missing, so no empty gap is reserved for it.
                if (descricao.isNullOrBlank()) descricao = null

                if (descricao != null) {

                    Spacer(Modifier.height(10.dp))

                    Text(
                        descricao,
                        style = Tipo.apoio.copy(fontSize = 13.sp, lineHeight = 18.sp),
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 4
                    )
                }
            }

            if (proximos.isNotEmpty()) {

                Spacer(Modifier.height(18.dp))

                Text("A SEGUIR", style = Tipo.miudo.copy(fontSize = 11.sp, letterSpacing = 1.2.sp))

                for (noAr in proximos) {

                    Spacer(Modifier.height(8.dp))

                    Row {

                        // Passing 0 as the end asks for the start time alone; a null result shows
                        // nothing in the 54dp column.
                        Text(faixaDeHorario(noAr.inicio, 0L) ?: "", Modifier.width(54.dp), style = Tipo.miudo.copy(fontSize = 13.sp))

                        Text(
                            noAr.titulo,
                            style = Tipo.corpo.copy(fontSize = 14.sp),
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                    }
                }
            }
        } else {

            Text("Escolha um canal", style = Tipo.apoio)
        }
    }
}

/**
 * Composes the full-screen guide: a time header and one row per channel, both sharing one
 * horizontal scroll state. Focus starts on the channel the guide was opened from.
 */
@Composable
private fun GuiaTv(
    canais: List<Cartao>,
    numeros: Map<String, Int>,
    conta: Conta?,
    cacheEpg: CacheDeEpg,
    acoes: AcoesTv,
    canalInicial: String?,
    aoFechar: () -> Unit
) {
    // Back closes the guide instead of leaving the live screen.
    BackHandler { aoFechar() }

    // Fixed when the guide opens, so the time window and "now" markers stay put while it is open.
    val agora = remember { System.currentTimeMillis() }

    val canalFocado = remember {
        // Falls back to the first channel; null if the list is empty.
        mutableStateOf(canalInicial ?: canais.firstOrNull()?.chave)
    }

    val alvoDoGuia = remember { FocusRequester() }

    // Starts at 1 so the focus effect runs on entry. It is passed to the rows, and any change to
    // its value re-runs the effect.
    val pedidosDeFoco = remember { mutableIntStateOf(1) }

    LaunchedEffect(pedidosDeFoco.intValue) {
        // Retries once per frame for up to 45 frames, because the target block appears only after
        // the rows and their schedules compose.
        repeat(45) {
            withFrameNanos { }
            if (alvoDoGuia.tentarFoco()) return@LaunchedEffect
        }
    }

    val indiceInicial = canais.indexOfFirst { it.chave == canalFocado.value }
    // Opens two rows above the focused channel so it is not pinned to the top; -1 (not found)
    // becomes 0.
    val rolagemDosCanais = rememberLazyListState((indiceInicial - 2).coerceAtLeast(0))

    // Any channel with archive days widens the past part of the window from 30 to 120 minutes.
    val temArquivo = remember(canais) { canais.any { it.arquivoDias > 0 } }
    val minutosAntes = if (temArquivo) JANELA_INICIAL_COM_ARQUIVO_MINUTOS else JANELA_INICIAL_SEM_ARQUIVO_MINUTOS

    // O guia começa numa meia hora cheia e mostra três horas depois de agora.
    val inicio = remember(minutosAntes) { agora - minutosAntes * MINUTO_MS - agora % (30 * MINUTO_MS) }
    // Example with now at 20:47 and 30 minutes before: 20:47 − 30 min = 20:17, minus the 17-minute
    // remainder gives 20:00, and fim is 20:00 + 210 min = 23:30. With 120 minutes the start is
    // 18:30 and fim is also 23:30.
    val fim = inicio + (minutosAntes + 180) * MINUTO_MS

    val rolagemHorizontal = rememberScrollState()
    val densidade = LocalDensity.current

    // Deixa meia hora de contexto antes de agora à esquerda.
    LaunchedEffect(inicio) {
        // Integer minutes from the start to now, minus 30: start 20:00 and now 20:47 give 47 − 30
        // = 17 minutes, a scroll of 17 × 6dp = 102dp. A gap under 30 minutes clamps to 0.
        val minutos = ((agora - inicio) / MINUTO_MS - 30).coerceAtLeast(0L)
        rolagemHorizontal.scrollTo(with(densidade) { (LARGURA_POR_MINUTO * minutos.toInt()).roundToPx() })
    }

    Column(Modifier.fillMaxSize().padding(start = 36.dp, top = 28.dp)) {

        Row(verticalAlignment = Alignment.CenterVertically) {

            Text("Guia", style = Tipo.titulo.copy(fontSize = 28.sp, fontWeight = FontWeight.Bold))

            Spacer(Modifier.width(18.dp))

            Text("Voltar fecha o guia", style = Tipo.miudo)
        }

        Spacer(Modifier.height(16.dp))

        Row {

            // Leaves 220dp before the time labels; only the labels scroll.
            Spacer(Modifier.width(220.dp))

            Row(Modifier.horizontalScroll(rolagemHorizontal)) {

                // One label per half hour, each 30 × 6dp = 180dp wide; `until` excludes fim, so
                // 20:00 to 23:30 gives seven labels, 20:00 through 23:00.
                for (hora in inicio until fim step 30 * MINUTO_MS) {

                    Text(
                        faixaDeHorario(hora, 0L) ?: "",
                        Modifier.width(LARGURA_POR_MINUTO * 30),
                        style = Tipo.miudo.copy(fontSize = 13.sp)
                    )
                }
            }
        }

        Spacer(Modifier.height(8.dp))

        LazyColumn(
            modifier = Modifier.weight(1F),
            state = rolagemDosCanais,
            contentPadding = PaddingValues(bottom = 40.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
        ) {
            // Cada linha garante a grade e o que passou do seu canal e desenha os blocos na janela.
            items(canais.size, key = { canais[it].chave }) { indice ->
                GuiaTvItemContent(
                    canais, conta, cacheEpg, inicio, fim, rolagemHorizontal, numeros, canalFocado, agora,
                    pedidosDeFoco, minutosAntes, acoes, alvoDoGuia,
                )(this, indice)
            }
        }
    }
}

/** Bloco de um programa na grade do guia. */
@Composable
internal fun BlocoDoGuia(
    titulo: String,
    largura: Dp,
    agora: Long,
    programa: NoAr?,
    chaveDeFoco: String,
    modifier: Modifier,
    aoFocar: () -> Unit,
    aoSair: () -> Unit,
    aoTocar: () -> Unit,
) {
    // Same "on air" test as the preview: started, and either no end (0) or an end still in the
    // future.
    val noAr = programa != null && programa.inicio <= agora && (programa.fim == 0L || programa.fim > agora)

    var focado by remember { mutableStateOf(false) }
    // onDispose runs long after this effect starts, so it reads the latest focus flag through this
    // state rather than the value captured when the effect began.
    val focadoAgora by rememberUpdatedState(focado)

    // Se o bloco focado sai da composição, pede que o foco volte ao guia.
    DisposableEffect(Unit) {
        // For example, when the focused block scrolls out and leaves the composition, `aoSair` is
        // called so the guide can request focus again.
        onDispose {
            if (focadoAgora) aoSair()
        }
    }

    // The caller supplies the width; focused blocks change colour but keep their size.
    Surface(
        onClick = aoTocar,
        modifier = Modifier.width(largura).fillMaxHeight()
            .padding(end = 3.dp)
            .then(modifier)
            .memoriaDeFocoTv(chaveDeFoco)
            .onFocusChanged {
                // The text colours are set explicitly below, so they need this flag to turn black
                // on the white focused surface.
                focado = it.isFocused
                if (it.isFocused) aoFocar()
            },
        shape = ClickableSurfaceDefaults.shape(RoundedCornerShape(8.dp)),
        colors = ClickableSurfaceDefaults.colors(
            containerColor = if (noAr) Cores.acento.copy(alpha = 0.22F) else Cores.superficie,
            contentColor = Cores.texto,
            focusedContainerColor = Color.White,
            focusedContentColor = Color.Black,
        ),
        scale = ClickableSurfaceDefaults.scale(focusedScale = 1.0F),
    ) {
        Column(Modifier.padding(horizontal = 10.dp, vertical = 6.dp)) {

            // Programa já terminado que pode ser assistido pelo arquivo.
            val gravado = programa != null && programa.temArquivo && programa.fim in 1L..agora

            Row(verticalAlignment = Alignment.CenterVertically) {
                // `gravado` needs an end in 1..agora, so an open-ended programme (fim 0) never
                // shows the archive icon.
                if (gravado) {
                    IconeRelogio(Modifier.size(12.dp), if (focado) Color.Black else Cores.acento)
                    Spacer(Modifier.width(5.dp))
                }

                Text(
                    titulo,
                    style = Tipo.corpo.copy(color = if (focado) Color.Black else Cores.texto, fontSize = 13.sp),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }

            // A block without a programme shows only its title, with no time line.
            val faixa = if (programa != null) faixaDeHorario(programa.inicio, programa.fim) else null
            if (faixa != null) {
                Text(
                    faixa,
                    style = Tipo.miudo.copy(
                        color = if (focado) Color.Black.copy(alpha = 0.6F) else Cores.fraco,
                        fontSize = 11.sp
                    ),
                    maxLines = 1
                )
            }
        }
    }
}
