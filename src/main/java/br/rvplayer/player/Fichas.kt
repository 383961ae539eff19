/*
 * Builds the detail sheets for a movie and for a series, each a LazyColumn inside Folha with a
 * header, an action block, rating, synopsis, cast and related sections. The movie sheet launches
 * CacheDeDetalhes.garantir for its card and reads CacheDeDetalhes.de on each composition. The
 * series sheet instead keeps its own state copies, seeded from the cache and refreshed by one
 * LaunchedEffect keyed on chave. Both derive noTopo from the list's first visible index, and
 * CabecalhoDaFicha uses it to run the video preview only while the header is the first visible
 * item. Sinopse and Elenco emit nothing at all for null or blank text.
 */
package br.rvplayer.player

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

/** Margem lateral do conteúdo das fichas. */
val MARGEM_FICHA = 18.dp

/** Sinopse da ficha; sem texto, nada aparece. */
@Composable
fun Sinopse(texto: String?) {
    // The early return comes before the spacer, so missing text leaves no empty gap either.
    if (texto.isNullOrBlank()) return
    Spacer(Modifier.height(16.dp))
    Text(texto, style = Tipo.apoio)
}

/** Elenco da ficha; sem texto, nada aparece. */
@Composable
fun Elenco(texto: String?) {
    if (texto.isNullOrBlank()) return
    Spacer(Modifier.height(10.dp))
    Text("Elenco: $texto", style = Tipo.miudo)
}

/** Marca de assistido de um episódio: o toque alterna. */
@Composable
fun MarcaDeAssistido(assistido: Boolean, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // Tapping only calls onClick; the caller decides the new value. The semantics description
    // carries the state because the icon alone shows it only visually.
    Box(
        modifier
            .size(alvoTv(34.dp))
            .clip(CircleShape)
            .focoTv(forma = CircleShape)
            .clickable(interactionSource = remember { MutableInteractionSource() }, indication = null, onClick = onClick)
            .semantics { contentDescription = if (assistido) "Assistido" else "Não assistido" },
        contentAlignment = Alignment.Center,
    ) {
        // Checked shows the check icon; unchecked shows an empty 14 dp outlined circle in the same
        // 34 dp target.
        if (assistido) IconeCheck(Modifier.size(16.dp), Cores.acento)
        else Box(Modifier.size(14.dp).border(1.5.dp, Cores.fraco, CircleShape))
    }
}

/** Menu da temporada: marca ou desmarca todos os episódios dela. */
@Composable
fun MenuDaTemporada(aoMarcar: () -> Unit, aoDesmarcar: () -> Unit, aoFechar: () -> Unit) {
    // expanded is fixed at true, so the menu is visible whenever it is composed; the caller hides
    // it by no longer composing it after aoFechar.
    DropdownMenu(expanded = true, onDismissRequest = aoFechar) {
        DropdownMenuItem(text = { Text("Marcar a temporada como assistida", style = Tipo.corpo) }, onClick = aoMarcar)
        DropdownMenuItem(text = { Text("Desmarcar a temporada", style = Tipo.corpo) }, onClick = aoDesmarcar)
    }
}

/**
 * Topo da ficha: o fundo (com a prévia em vídeo enquanto o topo está à vista), o título com a linha
 * de informações e os botões de favorito e de lista.
 */
@Composable
fun CabecalhoDaFicha(
    titulo: String,
    capa: String?,
    chave: String,
    fundos: List<String>,
    subtitulo: String,
    favorito: Boolean,
    naLista: Boolean,
    noTopo: Boolean,
    aoFavoritar: () -> Unit,
    aoSalvarEmLista: () -> Unit,
    cartao: Cartao?,
    conta: Conta,
    bannerAVista: Boolean,
) {
    Column(Modifier.padding(horizontal = MARGEM_FICHA)) {
        Box(
            Modifier
                .fillMaxWidth()
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(12.dp))
                .background(Cores.elevada),
        ) {
            // With no background images the cover is used. Example: fundos empty and capa "x"
            // gives ["x"]; with capa also null, an empty list is passed.
            ImagemDeitada(fundos.ifEmpty { listOfNotNull(capa) }, titulo, Modifier.fillMaxSize().capaDeOrigem(chave))
            // The video layer exists only when a card is given, and it plays only while the list
            // is at its top and bannerAVista is true.
            if (cartao != null) CamadaDeVideo(cartao, conta, ativa = noTopo && bannerAVista, modifier = Modifier.fillMaxSize())
        }
        Spacer(Modifier.height(12.dp))
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(titulo, style = Tipo.titulo)
                Text(subtitulo, style = Tipo.miudo)
            }
            BotaoRedondoDeAcao(if (favorito) "Nos favoritos" else "Favoritar", favorito, Cores.alinhando, aoFavoritar, compacto = true) { cor, tamanho ->
                IconeEstrela(Modifier.size(tamanho), cor, preenchido = favorito)
            }
            Spacer(Modifier.size(8.dp))
            BotaoRedondoDeAcao(if (naLista) "Nas suas listas" else "Salvar em lista", naLista, Cores.acento, aoSalvarEmLista, compacto = true) { cor, tamanho ->
                IconeLista(Modifier.size(tamanho), cor)
            }
        }
    }
}

/** Ficha de um filme: topo, ações de assistir (sozinho ou na sala), marca de visto, nota, sinopse e relacionados. */
@Composable
fun FolhaFilme(
    conta: Conta,
    filme: Filme,
    naoConcluidoEm: Long,
    historico: ItemHistorico?,
    historicoCarregado: Boolean,
    favorito: Boolean,
    naSala: Boolean,
    secoes: List<SecaoDaFicha>,
    avaliacao: Int?,
    onAvaliar: (Int?) -> Unit,
    concluido: Boolean,
    naAgenda: Boolean,
    souHostDaSala: Boolean,
    onAlternarFavorito: () -> Unit,
    onSalvarNaLista: () -> Unit,
    onAgendar: () -> Unit,
    onMarcarConcluido: (Boolean) -> Unit,
    onIniciarSala: (Conteudo, Long, Boolean) -> Unit,
    onIniciarSalaRemota: (Boolean, Boolean) -> Unit,
    onAbrirRelacionado: (Cartao) -> Unit,
    onFechar: () -> Unit,
) {
    // Example: streamId 42 gives "movie:42". The same key drives the load effect, the cache read,
    // capaDeOrigem and the initial TV focus.
    val chave = "movie:${filme.streamId}"
    // Keyed on filme, so the card is rebuilt only when a different movie is passed.
    val cartao = remember(filme) { Cartao("movie", filme.streamId, filme.nome, filme.capa, filme.ext, filme.categoriaId, "") }
    // Keyed on chave, so the load starts once per movie, not on every recomposition.
    LaunchedEffect(chave) { CacheDeDetalhes.garantir(conta, cartao) }
    // Read directly on each composition rather than held in remembered state.
    val detalhe = CacheDeDetalhes.de(chave)
    // Concluído recomeça do zero; senão segue de onde parou.
    val retomando = naoConcluidoEm > 0L && !concluido
    val lista = rememberLazyListState()
    // derivedStateOf makes readers recompose only when the boolean flips, not on every scroll
    // offset.
    val noTopo by remember { derivedStateOf { lista.firstVisibleItemIndex == 0 } }
    Folha(aoFechar = onFechar) {
        LazyColumn(Modifier.weight(1f, fill = false), state = lista) {
            item(key = "topo") {
                // The subtitle is the technical line from the detail, or "—" when there is no
                // detail or the line is empty. naAgenda fills the header's naLista slot.
                CabecalhoDaFicha(
                    filme.nome, filme.capa, chave, fundosDe(detalhe, filme.capa),
                    detalhe?.let { fichaTecnica(it) }.orEmpty().ifEmpty { "—" },
                    favorito, naAgenda, noTopo, onAlternarFavorito, onSalvarNaLista, cartao, conta, true,
                )
            }
            item(key = "acoes") {
                Column(Modifier.padding(horizontal = MARGEM_FICHA)) {
                    // Progress appears only after history has loaded and an entry exists for this
                    // movie.
                    if (historicoCarregado && historico != null) {
                        Spacer(Modifier.height(10.dp))
                        IndicadorProgresso(historico)
                    }
                    Spacer(Modifier.height(16.dp))
                    // There are three layouts. A room host gets play-in-room plus queue. A room
                    // guest gets only queue. Outside a room, the viewer gets play or continue
                    // locally plus create room.
                    if (naSala) {
                        if (souHostDaSala) {
                            BotaoSolido("Assistir agora na sala", { onIniciarSalaRemota(retomando, false) })
                            Spacer(Modifier.height(10.dp))
                            BotaoVazado("Adicionar à fila", onAgendar)
                        } else {
                            BotaoSolido("Adicionar à fila", onAgendar)
                        }
                    } else {
                        BotaoSolido(
                            if (retomando) "Continuar" else "Assistir",
                            { onIniciarSala(cartao.paraConteudo(), if (retomando) naoConcluidoEm else 0L, false) },
                            modifier = Modifier.focoInicialTv(chave),
                        )
                        Spacer(Modifier.height(10.dp))
                        BotaoVazado("Criar sala", { onIniciarSalaRemota(retomando, true) })
                    }
                    Spacer(Modifier.height(14.dp))
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // Passes the negation, so each tap toggles the current state.
                        MarcaDeAssistido(concluido) { onMarcarConcluido(!concluido) }
                        Text(if (concluido) "Assistido" else "Não assistido", style = Tipo.miudo)
                    }
                    Spacer(Modifier.height(14.dp))
                    BotoesDeAvaliacao(avaliacao, onAvaliar)
                    Sinopse(detalhe?.sinopse)
                    Elenco(detalhe?.elenco)
                }
            }
            // LazyColumn needs unique keys, so each tipo may appear only once in secoes.
            items(secoes, key = { "secao:" + it.tipo.name }) { SecaoDaFichaLinha(it, onAbrirRelacionado) }
            item(key = "fim") { Spacer(Modifier.height(24.dp)) }
        }
    }
}

/**
 * Ficha de uma série: topo, o episódio da vez (o último visto, ou o primeiro), temporadas com seus
 * episódios e marcas de assistido, nota, sinopse e relacionados.
 */
@Composable
fun FolhaSerie(
    conta: Conta,
    serie: Serie,
    episodiosVistos: Set<String>,
    historicoCompleto: List<ItemHistorico>,
    historicoCarregado: Boolean,
    favorito: Boolean,
    naSala: Boolean,
    secoes: List<SecaoDaFicha>,
    avaliacao: Int?,
    onAvaliar: (Int?) -> Unit,
    naAgenda: Boolean,
    souHostDaSala: Boolean,
    onAlternarFavorito: () -> Unit,
    onSalvarNaLista: () -> Unit,
    onAgendarEpisodio: (Episodio) -> Unit,
    onMarcarEpisodio: (Episodio, Boolean) -> Unit,
    onMarcarLoteVisto: (List<Episodio>, Boolean) -> Unit,
    onIniciarSala: (Conteudo, Long, Boolean) -> Unit,
    onIniciarSalaRemota: (Episodio, Boolean, Boolean) -> Unit,
    onAbrirRelacionado: (Cartao) -> Unit,
    onFechar: () -> Unit,
) {
    val chave = "series:${serie.serieId}"
    // Unlike the movie card, the extension is the fixed "mp4".
    val cartao = remember(serie) { Cartao("series", serie.serieId, serie.nome, serie.capa, "mp4", serie.categoriaId, "") }
    // Seeded from the cache so a series seen before shows details at once.
    val detalhe = remember { mutableStateOf(CacheDeDetalhes.de(chave)) }
    val episodios = remember { mutableStateOf(CacheDeDetalhes.episodiosDe(chave).orEmpty()) }
    // The series counts as loading only when the cache held no episodes.
    val carregando = remember { mutableStateOf(episodios.value.isEmpty()) }
    LaunchedEffect(chave) {
        episodios.value = CacheDeDetalhes.garantirEpisodios(conta, cartao).orEmpty()
        // A null cache result keeps the detail already shown. carregando turns false even when no
        // episodes came back.
        detalhe.value = CacheDeDetalhes.de(chave) ?: detalhe.value
        carregando.value = false
    }
    // Progresso e marcas usam a chave series:<id do episódio>, como o histórico guarda.
    val porEpisodio = remember(historicoCompleto) {
        // associateBy keeps the last entry when two history items share an episode id.
        historicoCompleto.filter { it.tipo == "series" }.associateBy { "series:${it.streamId}" }
    }
    // Takes the first entry for this series in historicoCompleto's order.
    val ultimo = historicoCompleto.firstOrNull { it.tipo == "series" && it.serieId == serie.serieId }
    // Example: episodes in seasons 2, 1, 2 give [1, 2].
    val temporadas = remember(episodios.value) { episodios.value.map { it.temporada }.distinct().sorted() }
    // This is the episode matching the last history entry, else the first episode; it is null when
    // the list is empty.
    val episodioDaAcao = episodios.value.firstOrNull { it.id == ultimo?.streamId } ?: episodios.value.firstOrNull()
    // Resuming needs the last-watched episode to be found in the list and not finished.
    val retomando = ultimo != null && episodioDaAcao?.id == ultimo.streamId && !ultimo.concluido
    val temporada = remember { mutableIntStateOf(0) }
    LaunchedEffect(temporadas) {
        // Keyed on the season list, so the effect reruns when episodes load. A chosen season that
        // still exists is kept. Otherwise it moves to the action episode's season, then the first
        // season, then 0. Example: seasons [1, 2] with the last watch in season 2 selects 2.
        if (temporada.intValue !in temporadas) temporada.intValue = episodioDaAcao?.temporada ?: temporadas.firstOrNull() ?: 0
    }
    // Recomputed on each composition, so switching season changes the episode rows below.
    val daTemporada = episodios.value.filter { it.temporada == temporada.intValue }
    val lista = rememberLazyListState()
    val noTopo by remember { derivedStateOf { lista.firstVisibleItemIndex == 0 } }
    val menuDaTemporada = remember { mutableStateOf(false) }
    Folha(aoFechar = onFechar) {
        LazyColumn(Modifier.weight(1f, fill = false), state = lista) {
            item(key = "topo") {
                // The info line joins year, season count and genre with " · ". The count appears
                // only for more than one season, and "—" shows when all are absent.
                CabecalhoDaFicha(
                    serie.nome, serie.capa, chave, fundosDe(detalhe.value, serie.capa),
                    listOfNotNull(
                        detalhe.value?.ano,
                        if (temporadas.size > 1) "${temporadas.size} temporadas" else null,
                        detalhe.value?.genero,
                    ).joinToString(" · ").ifEmpty { "—" },
                    favorito, naAgenda, noTopo, onAlternarFavorito, onSalvarNaLista,
                    cartao.takeUnless { carregando.value }, conta, true,
                )
            }
            item(key = "conteudo") {
                FolhaSerieConteudo(
                    ultimo, historicoCarregado, episodioDaAcao, avaliacao, onAvaliar, serie, carregando, episodios,
                    episodiosVistos, naSala, souHostDaSala, onIniciarSalaRemota, retomando, onAgendarEpisodio, detalhe,
                )(this)
            }
            // The season row is skipped when there are no episodes, which also happens after a
            // load that returned none.
            if (episodios.value.isNotEmpty()) {
                item(key = "temporadas") {
                    TemporadaItem(temporadas, temporada, menuDaTemporada, onMarcarLoteVisto, daTemporada)(this)
                }
            }
            // Rows are keyed by episode id, so each row keeps its item state when the season
            // changes.
            items(daTemporada.size, key = { "ep:" + daTemporada[it].id }) {
                FolhaSerieItemContent(
                    daTemporada, episodiosVistos, porEpisodio, naSala, souHostDaSala, onAgendarEpisodio,
                    onIniciarSalaRemota, onMarcarEpisodio, historicoCarregado,
                )(this, it)
            }
            items(secoes, key = { "secao:" + it.tipo.name }) { SecaoDaFichaLinha(it, onAbrirRelacionado) }
            item(key = "fim") { Spacer(Modifier.height(24.dp)) }
        }
    }
}
