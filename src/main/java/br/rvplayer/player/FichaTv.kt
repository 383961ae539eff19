/*
 * Builds the full-screen TV detail sheets for a series and for a film. FichaSerieTv and
 * FichaFilmeTv each load details in a LaunchedEffect, build a list of BotaoDaFicha actions and
 * hand it to EstruturaDaFichaTv. That frame opens JanelaTvCheia, paints FundoDaFichaTv and stacks
 * CabecalhoDaFichaTv above BotoesDaFichaTv in a left-hand column. A remembered painel state, set
 * by the button callbacks, picks which side panel is composed after the sheet, and each panel's
 * close callback sets it back to null. BotoesDaFichaTv tracks the focused button index and slides
 * its column up so the focused row stays visible.
 */
package br.rvplayer.player

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.ui.window.DialogProperties
import androidx.compose.ui.window.Dialog
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.focusGroup
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Article
import androidx.compose.material.icons.rounded.DoneAll
import androidx.compose.material.icons.rounded.GridView
import androidx.compose.material.icons.rounded.Group
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Star
import androidx.compose.material.icons.rounded.ViewList
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

private const val BOTOES_ACIMA_DO_FOCADO = 2

// Duração legível: "1h 05" a partir de uma hora, senão "42 min".
private fun minutosLegiveis(ms: Long): String {
    val toques = ms / 60_000
    return if (toques >= 60) "${toques / 60}h ${(toques % 60).toString().padStart(2, '0')}"
    else "$toques min"
}

// Fundo da ficha: imagem com reservas, camada de prévia e dois degradês por cima.
@Composable
private fun FundoDaFichaTv(
    imagens: List<String>,
    cartao: Cartao,
    conta: Conta,
) {
    // Box children draw in order, so the image comes first, the preview layer over it and both
    // gradients last. Over the preview, the left gradient keeps the background color solid to 24%
    // of the width, then fades through 92% and 45% opacity to transparent at 55%. That keeps the
    // 42%-wide text column on a dark area, and the bottom gradient only starts at 72% of the
    // height.
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        ImagemComReserva(imagens, Modifier.fillMaxSize())
        CamadaDePrevia(cartao, conta)
        // Degradê horizontal que escurece o lado esquerdo.
        Box(
            Modifier.fillMaxSize().background(Brush.horizontalGradient(
                0f to Cores.fundo, 0.24f to Cores.fundo.copy(alpha = 0.92f),
                0.40f to Cores.fundo.copy(alpha = 0.45f), 0.55f to Color.Transparent))
        )
        // Degradê vertical que escurece a parte de baixo.
        Box(
            Modifier.fillMaxSize().background(Brush.verticalGradient(
                0.72f to Color.Transparent, 1f to Cores.fundo.copy(alpha = 0.65f)))
        )
    }
}

// Header block of the title sheet.
// It draws the title, the metadata line, the synopsis, a loading placeholder
// and the watch progress bar for a given item.
@Composable
private fun CabecalhoDaFichaTv(
    nome: String,
    detalhe: Detalhe?,
    info: String?,
    hist: ItemHistorico?,
) {
    // Each block below appears only when its data exists, so the column grows as detalhe arrives.
    Column(Modifier.fillMaxWidth()) {
        Text(
            nome, style = Tipo.titulo.copy(fontSize = 32.sp, fontWeight = FontWeight.Bold, lineHeight = 36.sp),
            maxLines = 2, overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(8.dp))
        // Null entries are dropped before joining; for example ano "2020", duracao "1h 30", no
        // qualidade, info "3 temporadas" and nota "7.5" give "2020  ·  1h 30  ·  3 temporadas  ·
        // ★ 7.5".
        val meta = listOfNotNull(
            detalhe?.ano,
            detalhe?.duracao,
            detalhe?.qualidade,
            info,
            detalhe?.nota?.let { "★ $it" },
        ).joinToString("  ·  ")
        // When every entry is null the join yields an empty string, and the line is skipped
        // instead of leaving an empty Text.
        if (meta.isNotEmpty()) {
            Text(
                meta, style = Tipo.miudo.copy(color = Cores.texto.copy(alpha = 0.85f), fontSize = 14.sp),
            )
        }
        // A blank synopsis is skipped together with its spacer, so no gap is left behind.
        detalhe?.sinopse?.takeIf { it.isNotBlank() }?.let {
            Spacer(Modifier.height(10.dp))
            Text(
                it, style = Tipo.apoio.copy(color = Cores.texto.copy(alpha = 0.85f), fontSize = 14.sp, lineHeight = 20.sp),
                maxLines = 3, overflow = TextOverflow.Ellipsis,
            )
        }
        // The two skeleton bars show only while detalhe is null; both callers replace null with
        // Detalhe() when loading fails, so the placeholders do not stay forever.
        if (detalhe == null) {
            Spacer(Modifier.height(12.dp))
            Box(Modifier.fillMaxWidth(0.85f).height(12.dp).clip(RoundedCornerShape(4.dp)).esqueleto())
            Spacer(Modifier.height(7.dp))
            Box(Modifier.fillMaxWidth(0.6f).height(12.dp).clip(RoundedCornerShape(4.dp)).esqueleto())
        }
        // The bar needs more than 30 seconds watched and a positive duration; otherwise nothing is
        // drawn, not even the spacer.
        val hp = hist?.takeIf { it.posMs > 30_000 && it.duracaoMs > 0 }
        if (hp != null) {
            Spacer(Modifier.height(12.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    Modifier
                        .width(160.dp)
                        .height(4.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(Color.White.copy(alpha = 0.25f))
                ) {
                    // hp.progresso is used as a fraction of the 160dp track, so 0.25 fills 40dp in
                    // the accent color over the translucent white track.
                    Box(
                        Modifier
                            .fillMaxWidth(hp.progresso)
                            .fillMaxHeight()
                            .background(Cores.acento)
                    )
                }
                Spacer(Modifier.width(10.dp))
                Text(hp.restante, style = Tipo.miudo.copy(fontSize = 13.sp))
            }
        }
    }
}

private val ALTURA_DO_BOTAO_DA_FICHA: Dp = 46.dp
private val VAO_DOS_BOTOES_DA_FICHA: Dp = 4.dp

/** Os botões da ficha, com scroll dinâmico conforme o botão focado. */
@Composable
private fun BotoesDaFichaTv(
    botoes: List<BotaoDaFicha>,
    requesterBotoes: Any?,
    modifier: Modifier,
) {
    // Index of the last row that gained focus; it drives the scroll offset below.
    var foco by remember { mutableIntStateOf(0) }
    // A partir do terceiro botão focado, a coluna sobe uma linha por botão.
    val deslocamento by animateDpAsState(
        targetValue = (ALTURA_DO_BOTAO_DA_FICHA + VAO_DOS_BOTOES_DA_FICHA) * (foco - 2).coerceAtLeast(0),
        animationSpec = Movimento.resposta(),
        label = "botoesDaFicha",
    )

    // clipToBounds hides rows that the negative offset pushes above the top of this area.
    Box(modifier.fillMaxWidth().clipToBounds()) {
        // With 46dp rows and 4dp gaps each step is 50dp; focusing index 4 gives (4 - 2) × 50 =
        // 100dp, so the column is drawn 100dp higher, while indices 0 to 2 give no offset.
        Column(
            modifier = Modifier
                .offset { IntOffset(0, -deslocamento.roundToPx()) }
                .padding(vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(VAO_DOS_BOTOES_DA_FICHA),
        ) {
            // Row order is list order, and only index 0 receives focoInicialTv with
            // requesterBotoes, so the first button added by a caller is the one tied to the
            // initial focus.
            botoes.forEachIndexed { i, botao ->
                LinhaTv(
                    aoTocar = botao.aoTocar,
                    modifier = Modifier
                        .height(ALTURA_DO_BOTAO_DA_FICHA)
                        .onFocusChanged {
                            // Only gaining focus writes foco; losing it leaves the last index, so
                            // the offset holds until another row takes focus.
                            if (it.isFocused) {
                                foco = i
                            }
                        }.then(if (i == 0) Modifier.focoInicialTv(requesterBotoes) else Modifier),
                    selecionada = botao.principal,
                ) { focado ->
                    val corAtual = LocalContentColorTv(focado)
                    // The icon slot keeps a fixed 22dp even when botao.icone is null, so every
                    // label starts at the same x.
                    Box(modifier = Modifier.size(22.dp), contentAlignment = Alignment.Center) {
                        botao.icone?.invoke(corAtual)
                    }
                    Spacer(modifier = Modifier.width(14.dp))
                    // weight(1f) gives the label the rest of the row, and one line with ellipsis
                    // keeps every row at the fixed 46dp height the offset math assumes.
                    Text(
                        text = botao.rotulo,
                        modifier = Modifier.weight(1f),
                        style = Tipo.corpo.copy(
                            color = corAtual,
                            fontSize = 16.sp,
                            fontWeight = if (botao.principal) FontWeight.SemiBold else FontWeight.Normal,
                        ),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                    )
                }
            }
        }
    }
}

/**
 * Shared frame for both sheets: it flags the sheet as open, shows the full-screen window with the
 * background and lays the caller's content in a column on the left.
 */
@Composable
private fun EstruturaDaFichaTv(
    cartao: Cartao,
    conta: Conta,
    imagens: List<String>,
    onClose: () -> Unit,
    coluna: @Composable ColumnScope.() -> Unit,
) {
    // Marca a ficha como aberta enquanto ela está na tela.
    DisposableEffect(Unit) {
        // DisposableEffect(Unit) runs once when the frame enters composition, and onDispose resets
        // the flag on any exit, including a dialog dismissal.
        FichaTvAberta.aberta = true
        onDispose { FichaTvAberta.aberta = false }
    }
    JanelaTvCheia(onClose) {
        // The background is the first child of the window's Box, so the column composed after it
        // draws on top.
        FundoDaFichaTv(imagens, cartao, conta)
        // The column takes 42% of the width, which lines up with where the left gradient is still
        // dark.
        Column(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(0.42f)
                .padding(start = 60.dp, top = 52.dp, bottom = 28.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // coluna runs in ColumnScope, which is why callers can pass Modifier.weight(1f) to the
            // button list.
            coluna()
        }
    }
}

/** Painel lateral com o nome, a linha de fatos, a sinopse e o elenco do título. */
@Composable
private fun PainelDaSinopse(nome: String, detalhe: Detalhe?, onClose: () -> Unit) {
    // aberto is always true here; the panel is shown or hidden by whether the caller composes it
    // at all.
    PainelLateralTv(aberto = true, aoFechar = onClose) {
        Text(
            nome,
            style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(8.dp))
        // A linha de fatos (ano · duração · gênero · nota).
        val fatos = listOfNotNull(detalhe?.ano, detalhe?.duracao, detalhe?.genero, detalhe?.nota?.let { "★ $it" })
            .joinToString("  ·  ")
        // Unlike the header, this line uses genero and leaves out qualidade and the season count;
        // it is skipped when all its values are null.
        if (fatos.isNotEmpty()) {
            Text(fatos, style = Tipo.miudo.copy(fontSize = 14.sp))
        }

        Spacer(Modifier.height(18.dp))
        // The scrollable column lets a long synopsis and cast list fit under the title.
        Column(
            Modifier.fillMaxHeight().verticalScroll(rememberScrollState()),
            Arrangement.Top,
            Alignment.Start,
        ) {
            // A null or blank synopsis falls back to a fixed message, so the panel never looks
            // empty.
            Text(
                detalhe?.sinopse?.takeIf { it.isNotBlank() } ?: "Sem sinopse informada.",
                style = Tipo.apoio.copy(
                    color = Cores.texto,
                    fontSize = 16.sp,
                    lineHeight = 24.sp,
                ),
            )
            // The cast block, with its label and spacers, appears only for a non-blank elenco.
            detalhe?.elenco?.takeIf { it.isNotBlank() }?.let {
                Spacer(Modifier.height(16.dp))
                Text(
                    "Elenco",
                    style = Tipo.miudo.copy(
                        fontSize = 12.sp,
                        letterSpacing = 1.sp,
                    ),
                )
                Spacer(Modifier.height(4.dp))
                Text(it, style = Tipo.apoio.copy(fontSize = 14.sp, lineHeight = 20.sp))
            }
        }
    }
}

/**
 * Side panel listing each related section as a titled row of covers, or a fixed message when there
 * are none.
 */
@Composable
private fun PainelDosRelacionados(
    secoes: List<SecaoDaFicha>,
    aoAbrir: (Cartao) -> Unit,
    aoFechar: () -> Unit,
) {
    PainelLateralTv(true, aoFechar, true) {
        Text(
            "Relacionados",
            style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.height(6.dp))
        // The sheets only offer this panel when secoes is not empty, so this message is a
        // fallback.
        if (secoes.isEmpty()) {
            Text(
                "Nada relacionado neste catálogo.",
                style = Tipo.apoio.copy(fontSize = 15.sp),
            )
        } else {
            LazyColumn(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Keys come from each section's tipo, so tipo must be unique across secoes; two
                // equal values would produce duplicate keys, which LazyColumn rejects at runtime.
                items(
                    count = secoes.size,
                    key = { indice -> "secao:${secoes[indice].tipo}" },
                    contentType = { null },
                ) { indice ->
                    PainelDosRelacionadosItem(secoes, aoAbrir, aoFechar, indice)
                }
            }
        }
    }
}

@Composable
private fun PainelDeAvaliar(
    nota: Int?,
    aoAvaliar: (Int?) -> Unit,
    aoFechar: () -> Unit,
) {
    // Side panel that shows the current rating label and the rating buttons.
    PainelLateralTv(true, aoFechar) {
        Text(
            "O que achou?",
            style = Tipo.titulo.copy(fontSize = 24.sp, fontWeight = FontWeight.Bold),
        )
        Spacer(Modifier.height(6.dp))
        // Nota.de maps the stored rating to its label; with no rating, or none found, a prompt
        // text is shown instead.
        Text(
            Nota.de(nota)?.rotulo ?: "A nota ajuda as sugestões a acertarem.",
            style = Tipo.apoio.copy(fontSize = 15.sp),
        )
        Spacer(Modifier.height(22.dp))
        // The current nota and aoAvaliar go straight to the buttons; closing the panel is left to
        // aoFechar.
        BotoesDeAvaliacao(nota, aoAvaliar, Modifier, true)
    }
}

/**
 * Series sheet: loads series details and episodes, picks the episode to offer, builds the actions
 * and switches among the episode, synopsis, related and rating panels.
 */
@Composable
fun FichaSerieTv(
    conta: Conta, serie: Serie, concluidos: Set<String>,
    historico: List<ItemHistorico>,
    favorito: Boolean, ocultarSala: Boolean, secoes: List<SecaoDaFicha>, avaliacao: Int?,
    aoAvaliar: (Int?) -> Unit,
    naLista: Boolean, assistirDireto: Boolean,
    aoFavoritar: () -> Unit, aoSalvarEmLista: () -> Unit,
    aoAdicionarNaFila: (Episodio) -> Unit,
    aoAlternarVisto: (Episodio, Boolean) -> Unit,
    aoAlternarTemporada: (List<Episodio>, Boolean) -> Unit,
    aoAbrirRelacionado: (Cartao) -> Unit, aoAssistir: (Episodio, Boolean, Boolean) -> Unit,
    aoFechar: () -> Unit
) {
    // Starts from the cached detail under "series:<id>", so a cached series shows its header at
    // once instead of the skeleton.
    val detalhe = remember { mutableStateOf(CacheDeDetalhes.de("series:${serie.serieId}")) }
    val episodios = remember { mutableStateOf<List<Episodio>>(emptyList()) }
    // A primeira entrada do histórico que é desta série.
    val historicoDaSerie = historico.firstOrNull { it.tipo == "series" && it.serieId == serie.serieId }

    // With the room hidden and no direct watching, play queues the episode; otherwise aoAssistir
    // runs with both flags false.
    fun tocar(ep: Episodio) {
        if (ocultarSala && !assistirDireto) aoAdicionarNaFila(ep) else aoAssistir(ep, false, false)
    }

    // Keyed by serieId, so opening another series restarts the load; runCatching turns any failure
    // into null.
    LaunchedEffect(serie.serieId) {
        val info = runCatching { Fontes.de(conta).infoSerie(serie.serieId) }.getOrNull()
        // Success replaces both detail and episodes; on failure the episodes stay empty and a
        // cached detail is kept.
        if (info != null) { detalhe.value = info.first; episodios.value = info.second }
        else if (detalhe.value == null) {
            // Na falha, um detalhe vazio tira a ficha do estado de carregamento.
            detalhe.value = Detalhe()
        }
    }

    // Seasons are deduplicated and sorted, so episodes from seasons 2, 1, 1 and 3 give [1, 2, 3],
    // which shows as "3 temporadas".
    val temporadas = remember(episodios.value) { episodios.value.map { it.temporada }.distinct().sorted() }
    // O episódio do histórico, se passou dos 30 segundos; senão o primeiro
    // não concluído; senão o primeiro da lista.
    val episodio = remember(episodios.value, historicoDaSerie, concluidos) {
        // Example: history at episode e5 with 45 s watched picks e5; at 20 s it picks the first
        // episode whose "series:<id>" key is not in concluidos; if all are done, the first
        // episode.
        episodios.value.firstOrNull { it.id == historicoDaSerie?.streamId && (historicoDaSerie?.posMs ?: 0L) > 30_000L }
            ?: episodios.value.firstOrNull { "series:${it.id}" !in concluidos }
            ?: episodios.value.firstOrNull()
    }
    // Recomputed because episodio can come from a fallback; only the history match past 30 seconds
    // counts as resuming.
    val retomando = episodio != null &&
        episodio.id == historicoDaSerie?.streamId &&
        (historicoDaSerie?.posMs ?: 0L) > 30_000L
    // Loaded episodes of the chosen episode's season, one per id, so repeated entries are not
    // counted twice by the season toggle.
    val doTemporada = remember(episodios.value, episodio) {
        episodios.value.filter { it.temporada == episodio?.temporada }.distinctBy { it.id }
    }
    // Rebuilt only when serie changes, so the frame and background get a stable Cartao across
    // recompositions.
    val cartao = remember(serie) {
        Cartao("series", serie.serieId, serie.nome, serie.capa, "", serie.categoriaId, "", tmdb = serie.tmdb)
    }

    // Remembered so the open panel survives recompositions; null means no panel.
    val painel = remember { mutableStateOf<PainelDaFicha?>(null) }
    // The list is rebuilt on every recomposition from current state, and its order is both focus
    // order and the scroll order in BotoesDaFichaTv.
    val botoes = buildList {
        // The play button is added first and marked principal only when an episode exists, so
        // before episodes load the list starts at Sinopse.
        if (episodio != null) add(BotaoDaFicha(
            if (retomando) "Continuar ${rotuloDeEpisodio(episodio.temporada, episodio.numero)}"
            else "Assistir ${rotuloDeEpisodio(episodio.temporada, episodio.numero)}",
            true, { Icon(Icons.Rounded.PlayArrow, null, Modifier.size(18.dp), it) }
        ) { tocar(episodio) })

        // The episode button needs loaded episodes and only names the season count when there is
        // more than one season.
        if (episodios.value.isNotEmpty()) add(BotaoDaFicha(
            if (temporadas.size > 1) "Episódios · ${temporadas.size} temporadas" else "Episódios",
            icone = { Icon(Icons.Rounded.ViewList, null, Modifier.size(18.dp), it) }
        ) { painel.value = PainelDaFicha.EPISODIOS })
        add(BotaoDaFicha("Sinopse", icone = { Icon(Icons.Rounded.Article, null, Modifier.size(18.dp), it) }) { painel.value = PainelDaFicha.SINOPSE })
        // Relacionados is only offered when secoes is not empty.
        if (secoes.isNotEmpty()) add(BotaoDaFicha("Relacionados", icone = { Icon(Icons.Rounded.GridView, null, Modifier.size(18.dp), it) }) { painel.value = PainelDaFicha.RELACIONADOS })
        add(BotaoDaFicha(if (favorito) "Nos favoritos" else "Favoritar",
            icone = { tint -> IconeEstrela(Modifier.size(18.dp).pulsoAoMudar(favorito), if (favorito) Cores.alinhando else tint, preenchido = favorito) }) { aoFavoritar() })
        add(BotaoDaFicha(if (naLista) "Nas suas listas" else "Salvar em lista",
            icone = { tint -> IconeLista(Modifier.size(18.dp), if (naLista) Cores.acento else tint) }) { aoSalvarEmLista() })
        add(BotaoDaFicha(
            Nota.de(avaliacao)?.rotulo ?: "Avaliar",
            icone = { Icon(Icons.Rounded.Star, null, Modifier.size(18.dp), it) }
        ) { painel.value = PainelDaFicha.AVALIAR })

        // Marca ou desmarca os episódios carregados da temporada do episódio atual.
        if (doTemporada.isNotEmpty()) {
            // The label and callback both use whether every episode in the list is in concluidos,
            // and that flag is passed along with the list.
            val temporada = doTemporada.first().temporada
            val todosVistos = doTemporada.all { "series:${it.id}" in concluidos }
            add(BotaoDaFicha(
                if (todosVistos) "Desmarcar a temporada $temporada" else "Marcar a temporada $temporada como assistida",
                icone = { Icon(Icons.Rounded.DoneAll, null, Modifier.size(18.dp), it) }
            ) { aoAlternarTemporada(doTemporada, todosVistos) })
        }

        // Creating a room calls aoAssistir with both flags true and requires a chosen episode.
        if (!ocultarSala && episodio != null) {
            add(BotaoDaFicha("Criar sala", icone = { Icon(Icons.Rounded.Group, null, Modifier.size(18.dp), it) }) {
                aoAssistir(episodio, true, true)
            })
        }
    }
    // Background images are derived from the current detail and the series cover, so they follow
    // detalhe as it loads.
    val fundos = fundosDe(detalhe.value, serie.capa)

    EstruturaDaFichaTv(cartao, conta, fundos, aoFechar) {
        CabecalhoDaFichaTv(
            serie.nome, detalhe.value,
            if (temporadas.size > 1) "${temporadas.size} temporadas" else null,
            historicoDaSerie.takeIf { retomando }
        )
        Spacer(Modifier.height(20.dp))
        // The loading text shows only while there are no episodes and no detail, cached or loaded;
        // a failed load sets Detalhe(), which removes it.
        if (episodios.value.isEmpty() && detalhe.value == null) Text("Carregando episódios…", style = Tipo.apoio)
        // requesterBotoes receives the loaded episode count here, and weight(1f) gives the buttons
        // the height left under the header.
        BotoesDaFichaTv(botoes, episodios.value.size, Modifier.weight(1f))
    }

    // Panels are composed after the sheet, and every close callback resets painel to null, which
    // removes the panel.
    when (painel.value) {
        // The episode panel gets the chosen episode's id, the full history, and tocar for its
        // selections.
        PainelDaFicha.EPISODIOS -> EpisodiosTv(
            serie.nome, episodios.value, episodio?.id, concluidos, historico,
            { tocar(it) },
            { painel.value = null }, true
        )
        PainelDaFicha.SINOPSE -> PainelDaSinopse(serie.nome, detalhe.value) { painel.value = null }
        PainelDaFicha.RELACIONADOS -> PainelDosRelacionados(secoes, aoAbrirRelacionado) { painel.value = null }
        PainelDaFicha.AVALIAR -> PainelDeAvaliar(avaliacao, aoAvaliar) { painel.value = null }
        null -> Unit
    }
}

/** Uma fileira de relacionados: título da seção e, abaixo, uma linha horizontal de cartões. */
@Composable
private fun PainelDosRelacionadosItem(items: List<SecaoDaFicha>, aoAbrir: (Cartao) -> Unit, aoFechar: () -> Unit, i: Int) {
        // i comes from the LazyColumn count, so it is always a valid index into items.
        val fileira = items[i]
        Column {
            Text(fileira.titulo, style = Tipo.corpo.copy(fontSize = 16.sp, fontWeight = FontWeight.SemiBold))
            // Each row is a horizontal list with 12dp between covers and padding so the first and
            // last covers are not flush with the edges.
            LazyRow(
                modifier = Modifier.faixaTv(),
                contentPadding = PaddingValues(start = 8.dp, top = 12.dp, end = 24.dp, bottom = 16.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
            ) {
                // Abrir um relacionado fecha o painel antes.
                items(fileira.itens, key = { it.chave }) { cartao ->
                    CapaTv(cartao, 104.dp, { aoFechar(); aoAbrir(cartao) }, null, null, {}, "relacionado:${cartao.chave}")
                }
            }
        }
}

/** A janela da TV em tela cheia, por cima de tudo, com o foco preso nela. */
@Composable
private fun JanelaTvCheia(aoFechar: () -> Unit, conteudo: @Composable BoxScope.() -> Unit) {
    // usePlatformDefaultWidth = false lets the dialog fill the screen, and decorFitsSystemWindows
    // = false lets its content reach the system bars.
    Dialog(
        onDismissRequest = aoFechar,
        properties = DialogProperties(usePlatformDefaultWidth = false, decorFitsSystemWindows = false),
    ) {
        // abriu and fechou are paired in one DisposableEffect, so each open is matched by a close
        // when the dialog leaves composition.
        DisposableEffect(Unit) {
            JanelasTv.abriu()
            onDispose { JanelasTv.fechou() }
        }
        // The content sees LocalFocoDeAreaTv as null and LocalDentroDeJanelaTv as true while
        // inside the window.
        CompositionLocalProvider(LocalFocoDeAreaTv provides null, LocalDentroDeJanelaTv provides true) {
            // focusGroup groups the window's focusable content, and the background keeps the
            // screen behind from showing through.
            Box(Modifier.fillMaxSize().background(Cores.fundo).focusGroup(), content = conteudo)
        }
    }
}

/**
 * Film sheet: loads the film detail, builds the actions with a resume label and a watched toggle,
 * and switches among the synopsis, related and rating panels.
 */
@Composable
fun FichaFilmeTv(
    conta: Conta, filme: Filme, historico: ItemHistorico?, concluido: Boolean,
    favorito: Boolean, ocultarSala: Boolean, secoes: List<SecaoDaFicha>, avaliacao: Int?,
    aoAvaliar: (Int?) -> Unit,
    naLista: Boolean, assistirDireto: Boolean,
    aoFavoritar: () -> Unit, aoSalvarEmLista: () -> Unit,
    aoAdicionarNaFila: () -> Unit,
    aoAlternarVisto: (Boolean) -> Unit,
    aoAbrirRelacionado: (Cartao) -> Unit, aoAssistir: (Boolean, Boolean) -> Unit,
    aoFechar: () -> Unit
) {
    // Cache key in the "movie:<id>" form, read once when the sheet is first composed.
    val chave = "movie:${filme.streamId}"
    // Starts from the cached detail; null while loading.
    val detalhe = remember { mutableStateOf(CacheDeDetalhes.de(chave)) }
    // Restarts when streamId changes; runCatching turns a failed fetch into null.
    LaunchedEffect(filme.streamId) {
        val info = runCatching { Fontes.de(conta).infoFilme(filme.streamId) }.getOrNull()
        // Prefers fresh info, then the cached detail, then an empty Detalhe, so detalhe is never
        // null after the first load ends.
        detalhe.value = info ?: detalhe.value ?: Detalhe()
    }
    // Passados 30 segundos, o filme continua de onde parou.
    val retomando = historico != null && historico.posMs > 30_000L && !concluido
    // Unlike the series card, this one carries the film's ext.
    val cartao = remember(filme) {
        Cartao("movie", filme.streamId, filme.nome, filme.capa, filme.ext, filme.categoriaId, "", tmdb = filme.tmdb)
    }
    // Na sala sem assistir direto, o filme entra na fila em vez de tocar.
    fun tocar() {
        if (ocultarSala && !assistirDireto) aoAdicionarNaFila() else aoAssistir(false, false)
    }
    val painel = remember { mutableStateOf<PainelDaFicha?>(null) }
    // The play button is always first and principal, so it is the row that receives focoInicialTv.
    val botoes = buildList {
        add(BotaoDaFicha(if (retomando) "Continuar" else "Assistir", true, { IconeAssistirDaFicha(it) }) { tocar() })
        add(BotaoDaFicha("Sinopse", icone = { Icon(Icons.Rounded.Article, null, Modifier.size(18.dp), it) }) { painel.value = PainelDaFicha.SINOPSE })
        if (secoes.isNotEmpty()) add(BotaoDaFicha("Relacionados", icone = { Icon(Icons.Rounded.GridView, null, Modifier.size(18.dp), it) }) { painel.value = PainelDaFicha.RELACIONADOS })
        add(BotaoDaFicha(if (favorito) "Nos favoritos" else "Favoritar",
            icone = { tint -> IconeEstrela(Modifier.size(18.dp).pulsoAoMudar(favorito), if (favorito) Cores.alinhando else tint, favorito) }) { aoFavoritar() })
        add(BotaoDaFicha(if (naLista) "Nas suas listas" else "Salvar em lista",
            icone = { tint -> IconeLista(Modifier.size(18.dp), if (naLista) Cores.acento else tint) }) { aoSalvarEmLista() })
        add(BotaoDaFicha(
            Nota.de(avaliacao)?.rotulo ?: "Avaliar",
            icone = { Icon(Icons.Rounded.Star, null, Modifier.size(18.dp), it) }
        ) { painel.value = PainelDaFicha.AVALIAR })
        // The callback gets the value to set, the opposite of concluido.
        add(BotaoDaFicha(if (concluido) "Desmarcar como assistido" else "Marcar como assistido",
            icone = { Icon(Icons.Rounded.DoneAll, null, Modifier.size(18.dp), it) }) { aoAlternarVisto(!concluido) })
        // Only in this branch does aoAssistir get both flags true.
        if (!ocultarSala) {
            add(BotaoDaFicha("Criar sala", icone = { Icon(Icons.Rounded.Group, null, Modifier.size(18.dp), it) }) { aoAssistir(true, true) })
        }
    }

    EstruturaDaFichaTv(cartao, conta, fundosDe(detalhe.value, filme.capa), aoFechar) {
        CabecalhoDaFichaTv(filme.nome, detalhe.value, null, historico.takeIf { retomando })
        Spacer(Modifier.height(20.dp))
        // Here requesterBotoes receives the film's streamId.
        BotoesDaFichaTv(botoes, filme.streamId, Modifier.weight(1f))
    }

    // The else branch covers EPISODIOS and null; no film button ever sets EPISODIOS.
    when (painel.value) {
        PainelDaFicha.SINOPSE -> PainelDaSinopse(filme.nome, detalhe.value) { painel.value = null }
        PainelDaFicha.RELACIONADOS -> PainelDosRelacionados(secoes, aoAbrirRelacionado) { painel.value = null }
        PainelDaFicha.AVALIAR -> PainelDeAvaliar(avaliacao, aoAvaliar) { painel.value = null }
        else -> Unit
    }
}
