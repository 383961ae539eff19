package br.rvplayer.player

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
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
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Pause
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.Calendar
import kotlin.random.Random
import kotlinx.coroutines.delay

/** Quantos itens o destaque mostra. */
const val TITULOS_NO_DESTAQUE = 5

/** Voltas do pager, para o destaque deslizar sem fim. */
private const val VOLTAS_DO_DESTAQUE = 1_000

/** Quanto tempo o destaque espera antes de começar a prévia do vídeo. */
private const val ESPERA_DO_VIDEO_NO_DESTAQUE_MS = 1_500L

/** Quanto tempo a prévia pode ficar carregando antes de o destaque passar sozinho. */
private const val ESPERA_MAXIMA_DO_VIDEO_MS = 15_000L

/** A prévia não dura mais que isso. Depois o destaque passa para o próximo. */
private const val VIDEO_NO_DESTAQUE_MS = 30_000L

/** Quanto tempo o destaque mostra um cartaz parado antes de passar sozinho. */
private const val PASSAR_SOZINHO_MS = 8_000L

/** Até 15 títulos por fonte. */
private const val CANDIDATOS_POR_FONTE = 15

/** Quantos títulos uma fonte precisa ter para entrar no sorteio. */
private const val MINIMO_POR_FONTE = 5

/** Palavras que marcam uma categoria de lançamento, que pesa mais no sorteio. */
private val PALAVRAS_DE_LANCAMENTO = listOf("lancamento", "estreia", "novidade")

/** Uma categoria conta como cinema se o nome normalizado contém "cinema". */
fun ehCategoriaDeCinema(nome: String): Boolean =
    normalizarBusca(nome).contains("cinema")

/**
 * Fontes que um tipo oferece ao destaque: os adicionados recentemente e cada categoria
 * com títulos bastantes. Peso maior significa mais chance de ser sorteada.
 */
private fun fontesDoTipo(
    todosOsTitulos: List<Cartao>,
    todasAsCategorias: List<Categoria>,
    anoAtual: Int,
    rotuloDosRecentes: String,
): List<FonteDoDestaque> {
    // Categorias de cinema e os títulos delas ficam de fora.
    val categoriasCinema = todasAsCategorias.filter { ehCategoriaDeCinema(it.nome) }
    // The ids also remove the cinema titles, not only their categories.
    val idsCinema = categoriasCinema.map { it.id }.toSet()
    val titulosFora = todosOsTitulos.filter { it.categoriaId !in idsCinema }
    val categoriasFora = todasAsCategorias.filter { it.id !in idsCinema }

    val fontes = mutableListOf<FonteDoDestaque>()

    // Caminho 1: tudo que chegou há pouco tempo num mesmo lugar.
    val recentes = titulosFora.filter { it.adicionado > 0 }
    if (recentes.size >= MINIMO_POR_FONTE) {
        // Recents always weigh 3, like a release category.
        fontes.add(FonteDoDestaque(rotuloDosRecentes, maisNovos(recentes), 3))
    }

    // Caminho 2: cada categoria. Nome de lançamento ou com o ano atual ou o anterior pesa mais.
    val porCategoria = titulosFora.groupBy { it.categoriaId }
    // Plain substring match, so any category name that contains the digits of either year counts
    // as a release.
    val anos = listOf(anoAtual.toString(), (anoAtual - 1).toString())
    categoriasFora.forEach { categoria ->
        val itens = porCategoria[categoria.id].orEmpty()
        if (itens.size >= MINIMO_POR_FONTE) {
            val nomeNormalizado = normalizarBusca(categoria.nome)
            val eDeLancamento = PALAVRAS_DE_LANCAMENTO.any { it in nomeNormalizado } ||
                anos.any { it in nomeNormalizado }
            fontes.add(
                FonteDoDestaque(
                    categoria.nome,
                    maisNovos(itens),
                    if (eDeLancamento) 3 else 1,
                ),
            )
        }
    }

    return fontes
}

/**
 * Newest first, at most CANDIDATOS_POR_FONTE titles per source.
 */
private fun maisNovos(itens: List<Cartao>) =
    itens.sortedByDescending { it.adicionado }.take(CANDIDATOS_POR_FONTE)

/**
 * Sorteia o destaque de uma vez.
 *
 * Sorteia até [TITULOS_NO_DESTAQUE] fontes, ponderadas pelo peso, e depois tira um título
 * de cada em rodízio. Nada se repete.
 */
fun sortearDestaque(
    filmes: List<Cartao>,
    categoriasFilmes: List<Categoria>,
    series: List<Cartao>,
    categoriasSeries: List<Categoria>,
    semente: Long,
    vistos: Set<String>,
    anoAtual: Int,
): Destaque? {
    // Com os dois tipos, o rótulo dos recentes diz de qual tipo eles são.
    val ambos = filmes.isNotEmpty() && series.isNotEmpty()
    val fontes = fontesDoTipo(
        filmes, categoriasFilmes, anoAtual,
        rotuloDosRecentes = if (ambos) "Filmes adicionados recentemente" else "Adicionados recentemente",
    ) + fontesDoTipo(
        series, categoriasSeries, anoAtual,
        rotuloDosRecentes = if (ambos) "Séries adicionadas recentemente" else "Adicionados recentemente",
    )
    // No type had a source with enough titles.
    if (fontes.isEmpty()) return null

    // One generator serves both the source draw and the shuffles, so the same seed and inputs
    // always give the same highlight. Reordering these calls changes the result for a given seed.
    val geradorSorteado = Random(semente)

    // Parte 1. Escolhe onde olhar, ponderado. Rótulo igual não conta duas vezes.
    val restantes = fontes.toMutableList()
    val escolhidas = mutableListOf<FonteDoDestaque>()
    val rotulosUsados = mutableSetOf<String>()
    while (restantes.isNotEmpty() && escolhidas.size < TITULOS_NO_DESTAQUE) {
        val total = restantes.sumOf { it.peso }
        // Weighted draw: alvo falls in 0 until total minus 1, and the first source that drives it
        // below zero wins. With weights 3, 1, 1 (total 5), alvo 0 to 2 picks the first, 3 the
        // second and 4 the third. Every weight is 1 or 3, so total is never zero while sources
        // remain.
        var alvo = geradorSorteado.nextInt(total)
        val escolhida = restantes.first {
            alvo -= it.peso
            alvo < 0
        }
        // The source leaves the pool even when its label was already used, so the loop always
        // ends. A duplicate label is dropped and does not count toward the limit.
        restantes.remove(escolhida)
        if (rotulosUsados.add(normalizarBusca(escolhida.rotulo))) escolhidas.add(escolhida)
    }

    // Parte 2. Em cada fonte, os não vistos vêm antes dos já vistos, cada grupo embaralhado.
    val filas = escolhidas.map { fonte ->
        val (naoVistos, jaVistos) = fonte.itens.partition { it.chave !in vistos }
        // Unseen titles come out of the queue first, so seen ones only appear when a source has
        // run out of new ones.
        fonte to ArrayDeque(naoVistos.shuffled(geradorSorteado) + jaVistos.shuffled(geradorSorteado))
    }
    val mostrados = mutableSetOf<String>()
    val montado = mutableListOf<ItemDoDestaque>()
    // Round robin, one title per source per pass. When a whole pass adds nothing, every queue is
    // empty and the highlight ends with fewer than TITULOS_NO_DESTAQUE items.
    while (montado.size < TITULOS_NO_DESTAQUE) {
        var avancou = false
        for ((fonte, fila) in filas) {
            if (montado.size >= TITULOS_NO_DESTAQUE) break
            // Pula títulos que já entraram por outra fonte.
            while (fila.isNotEmpty()) {
                val item = fila.removeFirst()
                // The same title can sit in the recents and in its category. add returns false for
                // a key already shown, so the next one in that queue is tried.
                if (mostrados.add(item.chave)) {
                    montado.add(ItemDoDestaque(fonte.rotulo, item))
                    avancou = true
                    break
                }
            }
        }
        if (!avancou) break
    }
    // When every queue ran out without a title, there is no highlight.
    return if (montado.isNotEmpty()) Destaque(montado) else null
}

/** Altura do destaque quando ele sangra sob o topo. */
fun alturaDoDestaqueQueSangra(larguraDp: Int, alturaDp: Int): Dp =
    (larguraDp * 1.15f).coerceAtMost(alturaDp * 0.62f).dp

/** Ano atual, usado para reconhecer categorias de lançamento. */
fun anoAtual(): Int = Calendar.getInstance().get(Calendar.YEAR)

/**
 * O destaque do topo: os títulos deslizam à mão, a página em foco toca uma prévia
 * e o destaque passa sozinho para o próximo.
 */
@Composable
fun DestaqueDoTopo(
    destaque: Destaque,
    conta: Conta?,
    sangrar: Boolean,
    ativo: Boolean,
    aoVerMais: (Cartao) -> Unit,
    modifier: Modifier = Modifier,
) {
    val itens = destaque.itens
    if (itens.isEmpty()) return

    // Com mais de um título, o pager tem muitas voltas e começa no meio, para deslizar sem fim.
    val quantidade = itens.size
    val temVizinhos = quantidade > 1
    // Starting at a multiple of quantidade keeps the first title first. With 5 titles there are
    // 5,000 pages and the pager starts at 2,500, leaving 2,500 pages of sliding in each direction.
    val estadoDaPagina = rememberPagerState(
        initialPage = if (temVizinhos) quantidade * (VOLTAS_DO_DESTAQUE / 2) else 0,
        pageCount = { if (temVizinhos) quantidade * VOLTAS_DO_DESTAQUE else 1 },
    )
    // The page number maps to a title by remainder. Page 2,503 with 5 titles is the fourth title.
    val itemAtual = itens[estadoDaPagina.currentPage % quantidade]
    val itemEmFoco = itemAtual.cartao

    // Garante os detalhes de cada título do destaque.
    LaunchedEffect(itens, conta) { itens.forEach { CacheDeDetalhes.garantir(conta, it.cartao) } }

    val estadoDaPrevia = remember { mutableStateOf(EstadoDaPrevia.PARADA) }
    var ligado by remember { mutableStateOf(false) }
    // Pausa da prévia, zerada a cada página.
    var previaPausada by remember(estadoDaPagina.currentPage) { mutableStateOf(false) }
    // Pedidos de passar para o próximo, atendidos fora do efeito do relógio.
    var pedidosDeAvanco by remember { mutableStateOf(0) }
    LaunchedEffect(pedidosDeAvanco) {
        if (pedidosDeAvanco > 0) estadoDaPagina.animateScrollToPage(estadoDaPagina.currentPage + 1)
    }

    // O relógio só corre com o pager parado.
    val repouso = !estadoDaPagina.isScrollInProgress
    // E só com o destaque ativo e sem ficha aberta por cima.
    val ociosa = ativo && !LocalFichaAberta.current
    // The effect restarts when the page changes, when scrolling starts or stops, or when the
    // highlight becomes active or idle. It first turns the video off and marks the preview as
    // stopped, so a preview from the previous state never keeps running.
    LaunchedEffect(estadoDaPagina.currentPage, repouso, ociosa) {
        ligado = false
        estadoDaPrevia.value = EstadoDaPrevia.PARADA
        // While scrolling, inactive or covered by the sheet, nothing plays and nothing passes on
        // its own.
        if (!repouso || !ociosa) return@LaunchedEffect

        var tocandoHa = 0L
        var carregandoHa = 0L
        var paradoHa = 0L

        // A cada 250 ms: depois de um tempo parado, liga o vídeo. Passa para o próximo quando a
        // prévia acaba ou já tocou e parou, quando carrega demais ou o cartaz fica parado demais.
        while (true) {
            // paradoHa only grows on stopped ticks. After 6 ticks (1,500 ms) the video is turned
            // on, well before the 8,000 ms that would pass to the next title.
            if (!ligado && paradoHa >= ESPERA_DO_VIDEO_NO_DESTAQUE_MS) ligado = true
            delay(250)
            // While the user has paused, no counter moves, so the highlight never passes on its
            // own.
            if (previaPausada) continue

            when (estadoDaPrevia.value) {
                EstadoDaPrevia.TOCANDO -> tocandoHa += 250
                EstadoDaPrevia.CARREGANDO -> carregandoHa += 250
                EstadoDaPrevia.PARADA -> {
                    // Stopped after having played means the preview ended, so the highlight moves
                    // on.
                    if (tocandoHa > 0L) break
                    paradoHa += 250
                }
            }
            // With a single title, only a preview that played its full length ends the loop. A
            // slow load or a poster that never loads keeps that title on screen, and the effect
            // does not run again until one of its keys changes.
            if (tocandoHa >= VIDEO_NO_DESTAQUE_MS ||
                temVizinhos && (carregandoHa >= ESPERA_MAXIMA_DO_VIDEO_MS || paradoHa >= PASSAR_SOZINHO_MS)
            ) break
        }

        ligado = false
        // Scrolling changes currentPage, which restarts this effect for the new page.
        if (temVizinhos) pedidosDeAvanco++
    }

    val config = LocalConfiguration.current
    val altura = if (sangrar) {
        alturaDoDestaqueQueSangra(config.screenWidthDp, config.screenHeightDp)
    } else {
        // At 400 by 800 dp: 288 versus 360, so 288 dp.
        minOf(config.screenWidthDp * 0.72f, config.screenHeightDp * 0.45f).dp
    }
    val fundo = Cores.fundo
    Box(
        modifier
            .fillMaxWidth()
            .height(altura)
            // A prévia não vaza para fora do destaque.
            .clipToBounds()
            .background(Cores.elevada),
        contentAlignment = Alignment.TopStart,
    ) {
        HorizontalPager(state = estadoDaPagina, Modifier.fillMaxSize()) { pagina ->
            val cartaz = itens[pagina % quantidade].cartao
            Box(Modifier.fillMaxSize()) {
                ImagemDeitada(
                    fontes = fundosDe(CacheDeDetalhes.de(cartaz.chave), cartaz.capa),
                    titulo = cartaz.nome,
                    modifier = Modifier.fillMaxSize(),
                    buscarMidia = false,
                )
                // Só a página em foco tem a camada de vídeo.
                if (pagina == estadoDaPagina.currentPage) {
                    CamadaDeVideo(
                        cartao = cartaz,
                        conta = conta,
                        ativa = ligado,
                        modifier = Modifier.fillMaxSize(),
                        pausada = previaPausada,
                        onEstado = { estadoDaPrevia.value = it },
                    )
                }
            }
        }

        // Escurece o topo quando o destaque sangra sob ele.
        if (sangrar) {
            Box(
                Modifier.fillMaxWidth().height(120.dp).align(Alignment.TopCenter)
                    .background(Brush.verticalGradient(listOf(fundo.copy(alpha = .78f), Color.Transparent))),
            )
        }

        Box(
            Modifier
                .fillMaxWidth()
                .fillMaxHeight(0.62f)
                .align(Alignment.BottomCenter)
                .background(
                    Brush.verticalGradient(
                        0f to Color.Transparent,
                        0.45f to fundo.copy(alpha = .7f),
                        1f to fundo,
                    ),
                ),
        )

        Column(
            Modifier
                .align(Alignment.BottomStart)
                .fillMaxWidth()
                .padding(start = 18.dp, end = 18.dp, bottom = 14.dp),
        ) {
            AnimatedContent(
                targetState = itemAtual,
                transitionSpec = { fadeIn(Movimento.entrada()) togetherWith fadeOut(Movimento.saida()) },
                label = "textoDoDestaque",
                contentKey = { it.cartao.chave },
            ) { visivel -> InformacaoDoDestaque(visivel.rotulo, visivel.cartao, sangrar) }
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // itemEmFoco belongs to the current page, so the button opens the title being
                // shown.
                BotaoVerMais(aoClicar = { aoVerMais(itemEmFoco) })
                Spacer(Modifier.weight(1f))
                BotaoDaPrevia(
                    estado = estadoDaPrevia.value,
                    pausada = previaPausada,
                    aoAlternar = { previaPausada = !previaPausada },
                )
                // Same remainder as the page, so the wide dot follows the title on screen.
                PontosDoDestaque(quantidade = quantidade, atual = estadoDaPagina.currentPage % quantidade)
            }
        }
    }
}

/**
 * O destaque do Início: o [DestaqueDoTopo] que, [pisandoNaBarra], sangra sob a barra do topo. O toque
 * em "Ver mais" anota a origem e abre a ficha.
 */
@Composable
fun DestaqueEstreia(destaque: Destaque, aoAbrir: (Cartao) -> Unit, pisandoNaBarra: Boolean, conta: Conta?) {
    DestaqueDoTopo(destaque, conta, sangrar = pisandoNaBarra, ativo = true, aoVerMais = { cartao ->
        OrigemDaFicha.anotar("destaque:${cartao.chave}", cartao.chave)
        aoAbrir(cartao)
    })
}

@Composable
private fun InformacaoDoDestaque(rotulo: String, cartao: Cartao, sangrar: Boolean) {
    val detalhe = CacheDeDetalhes.de(cartao.chave)
    Column {
        Text(
            rotulo.uppercase(),
            style = Tipo.miudo.copy(color = Cores.acento, fontWeight = FontWeight.SemiBold, letterSpacing = 1.2.sp),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(4.dp))
        Text(
            cartao.nome,
            style = Tipo.titulo.copy(
                // Maior quando o destaque sangra.
                fontSize = if (sangrar) 30.sp else 24.sp,
                fontWeight = FontWeight.Bold,
                lineHeight = if (sangrar) 34.sp else 28.sp,
            ),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Só o primeiro gênero, se houver.
        val generoPrincipal = detalhe?.genero?.split(',', '/')?.firstOrNull()?.trim()?.ifEmpty { null }
        val nota = detalhe?.nota?.let { "★ $it" }
        // Missing parts are dropped, as in "Série · Drama · ★ 8".
        val info = listOfNotNull(
            detalhe?.ano,
            if (cartao.tipo == "series") "Série" else "Filme",
            generoPrincipal,
            nota,
        ).joinToString(" · ")
        Spacer(Modifier.height(4.dp))
        Text(
            info,
            style = Tipo.miudo.copy(color = Cores.texto.copy(alpha = .8f)),
            maxLines = 1,
        )
    }
}

@Composable
private fun BotaoVerMais(aoClicar: () -> Unit) {
    val interacao = remember { MutableInteractionSource() }
    Box(
        Modifier
            .clip(RoundedCornerShape(50))
            .background(Cores.acento)
            .focoTv(forma = RoundedCornerShape(50))
            .clickable(interactionSource = interacao, indication = null, onClick = aoClicar)
            .padding(horizontal = 22.dp, vertical = 10.dp),
    ) {
        Text(
            "Ver mais",
            style = Tipo.corpo.copy(color = Cores.fundo, fontWeight = FontWeight.SemiBold),
        )
    }
}

/**
 * Botão da prévia do vídeo: uma rodinha enquanto carrega, pausar enquanto toca,
 * tocar quando pausada e nada com a prévia parada.
 */
@Composable
fun BotaoDaPrevia(estado: EstadoDaPrevia, pausada: Boolean, aoAlternar: () -> Unit) {
    AnimatedVisibility(
        visible = estado != EstadoDaPrevia.PARADA,
        enter = fadeIn(Movimento.entrada()) + scaleIn(Movimento.entrada(), initialScale = 0.6f),
        exit = fadeOut(Movimento.saida()) + scaleOut(Movimento.saida(), targetScale = 0.6f),
    ) {
        val carregando = estado == EstadoDaPrevia.CARREGANDO
        val acao = when {
            carregando -> "Carregando a prévia"
            pausada -> "Tocar a prévia"
            else -> "Pausar a prévia"
        }
        Row(verticalAlignment = Alignment.Top) {
            Box(
                Modifier
                    .size(28.dp)
                    .clip(CircleShape)
                    .background(Cores.fundo.copy(alpha = .55f))
                    .border(1.dp, Cores.texto.copy(alpha = .22f), CircleShape)
                    .then(
                        // Carregando, o botão não responde a clique.
                        if (carregando) Modifier
                        else Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = aoAlternar,
                        ),
                    )
                    .semantics { contentDescription = acao },
                contentAlignment = Alignment.Center,
            ) {
                // Ícone que muda no lugar.
                AnimatedContent(
                    targetState = if (carregando) 0 else if (pausada) 1 else 2,
                    transitionSpec = {
                        (fadeIn(Movimento.entrada()) + scaleIn(Movimento.entrada(), initialScale = 0.7f)) togetherWith
                            fadeOut(Movimento.saida())
                    },
                    label = "botaoDaPrevia",
                ) { quadro ->
                    when (quadro) {
                        0 -> AnelDeCarregando(
                            Modifier.size(13.dp),
                            Cores.texto.copy(alpha = .85f),
                        )
                        1 -> Icon(
                            Icons.Rounded.PlayArrow,
                            contentDescription = null,
                            tint = Cores.texto.copy(alpha = .9f),
                            modifier = Modifier.size(16.dp),
                        )
                        else -> Icon(
                            Icons.Rounded.Pause,
                            contentDescription = null,
                            tint = Cores.texto.copy(alpha = .9f),
                            modifier = Modifier.size(16.dp),
                        )
                    }
                }
            }
            Spacer(Modifier.width(10.dp))
        }
    }
}

/** Anel que gira enquanto a prévia carrega. */
@Composable
internal fun AnelDeCarregando(modifier: Modifier, cor: Color) {
    val transicao = rememberInfiniteTransition(label = "anel")
    // One full turn every 900 ms, at constant speed.
    val giro by transicao.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(tween(900, easing = LinearEasing)),
        label = "giroDoAnel",
    )
    Canvas(modifier) {
        val espessura = 1.8.dp.toPx()
        // Inset by half the stroke so the line is not cut at the canvas edge. The 270° sweep
        // leaves a gap that shows the spin.
        drawArc(
            color = cor,
            startAngle = giro,
            sweepAngle = 270f,
            useCenter = false,
            topLeft = Offset(espessura / 2, espessura / 2),
            size = Size(size.width - espessura, size.height - espessura),
            style = Stroke(width = espessura, cap = StrokeCap.Round),
        )
    }
}

@Composable
private fun PontosDoDestaque(quantidade: Int, atual: Int) {
    // Com um título só, não há pontos.
    if (quantidade < 2) return
    Row(horizontalArrangement = Arrangement.spacedBy(5.dp), verticalAlignment = Alignment.CenterVertically) {
        repeat(quantidade) { indice ->
            // O ponto atual é mais largo.
            val largura by animateDpAsState(
                targetValue = if (indice == atual) 16.dp else 6.dp,
                animationSpec = Movimento.entrada(),
                label = "ponto",
            )
            Box(
                Modifier
                    .height(6.dp)
                    .width(largura)
                    .clip(CircleShape)
                    .background(if (indice == atual) Cores.acento else Cores.texto.copy(alpha = .35f)),
            )
        }
    }
}
