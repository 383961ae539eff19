/*
 * Renders the in-player page for a movie, series or episode as one lazy vertical list. It opens
 * with a header holding the title, the episode label, the technical sheet or a loading bar, rating
 * and save buttons, synopsis and cast. For series, a season tab row and the episodes of the chosen
 * season follow, then sections built from catalogue cards of the same type. Rating, favourites,
 * lists and history all come from SessaoViewModel. The card for the content comes from
 * cartaoDoConteudo, which builds one from the content itself when the catalogue has none for its
 * key.
 */
package br.rvplayer.player

import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * A página de filme, série ou episódio exibida dentro do player: o cabeçalho com os
 * detalhes e as ações de guardar, as temporadas e os episódios de uma série e as seções
 * da ficha.
 */
@Composable
fun PaginaNoPlayer(
    conta: Conta?,
    conteudo: Conteudo,
    sessao: SessaoViewModel,
    episodios: List<Episodio>,
    destacarAvaliacao: Boolean,
    aoTrocarEpisodio: (Episodio) -> Unit,
    aoAbrirCartao: (Cartao) -> Unit,
    modifier: Modifier = Modifier,
    aoAbrirSecao: ((Cartao) -> Unit)? = null,
) {
    // The literal "series" selects the series name, the episode label line and the season and
    // episode items; any other type is treated as a standalone title.
    val serie = conteudo.tipo == "series"
    val chave = chaveDaAvaliacao(conteudo)
    val catalogo = LocalCatalogoPorChave.current
    val categoriaDoTitulo = LocalCategoriaDoTitulo.current

    val nome = nomeDoTitulo(conteudo)
    val cartao = cartaoDoConteudo(conteudo, catalogo)

    // Garante os detalhes deste título; enquanto isso, marca que estão sendo pedidos.
    val pedindoDetalhe = remember(chave) { mutableStateOf(conta != null) }
    // Keyed on chave, so a new title fetches again. The remember(chave) above resets pedindoDetalhe
    // for it.
    LaunchedEffect(chave) {
        CacheDeDetalhes.garantir(conta, cartao)
        // Runs only after garantir returns, so the loading bar stays for the whole request; with
        // no account the flag starts false and the bar never shows.
        pedindoDetalhe.value = false
    }
    // Null until the cache has an entry for chave; the header then shows either the loading bar or
    // nothing at all.
    val detalhe = CacheDeDetalhes.de(chave)

    // Títulos do mesmo tipo, para as seções da ficha.
    val zonaCategoria = categoriaDoTitulo(chave)
    // Recomputed only when the catalogue map or the card type changes, not on every recomposition.
    val similares = remember(catalogo, cartao.tipo) {
        catalogo.values.filter { it.tipo == cartao.tipo }
    }
    val secoes = lembrarSecoesDaFicha(cartao, similares, zonaCategoria, sessao, catalogo)

    // A aba de temporadas segue o episódio em exibição: a escolha à mão vale até a
    // temporada do conteúdo mudar.
    val temporadas = remember(episodios) { episodios.map { it.temporada }.distinct().sorted() }
    // Reset to the content's season whenever the series changes, and re-synced by the effect below
    // whenever the playing season changes. For example, while S2E5 plays the user picks season 3;
    // moving on to S2E6 keeps season 3 selected, but moving to S3E1 sets it to 3 again.
    val temporadaEscolhida = remember(conteudo.serieId) { mutableIntStateOf(conteudo.temporada) }
    LaunchedEffect(conteudo.temporada) { temporadaEscolhida.intValue = conteudo.temporada }
    // distinctBy on id keeps the "ep:" item keys unique, because LazyColumn rejects duplicate
    // keys.
    val daTemporada = remember(episodios, temporadaEscolhida.intValue) {
        episodios.filter { it.temporada == temporadaEscolhida.intValue }.distinctBy { it.id }
    }

    // Histórico indexado pela chave de cada item.
    val progressoPorChave = remember(sessao.historicoCompleto) {
        sessao.historicoCompleto.associateBy { it.chave }
    }
    val estado = rememberLazyListState()
    // Jumps back to the top whenever a different stream starts, such as after switching episode.
    LaunchedEffect(conteudo.streamId) { estado.scrollToItem(0) }

    LazyColumn(
        state = estado,
        modifier = modifier.background(Cores.fundo),
        contentPadding = PaddingValues(bottom = 24.dp),
    ) {
        item(key = "cabecalho") {
            Column(
                Modifier.padding(
                    horizontal = MARGEM_FICHA,
                ).padding(top = 16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Text(
                    nome,
                    style = Tipo.titulo.copy(fontSize = 20.sp, fontWeight = FontWeight.SemiBold),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                )
                // The episode's own title is appended only when it is not blank and differs from
                // the name shown above, e.g. series "X" with episode "Pilot" gets the label plus "
                // · Pilot".
                if (serie && conteudo.numero > 0) {
                    Spacer(Modifier.height(3.dp))
                    Text(
                        rotuloDeEpisodio(conteudo.temporada, conteudo.numero) +
                            conteudo.titulo.takeIf { ela -> ela.isNotBlank() && ela != nome }
                                ?.let { ela -> " · $ela" }
                                .orEmpty(),
                        style = Tipo.apoio,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                    )
                }
                Spacer(Modifier.height(4.dp))
                // Three states: the sheet when details exist, a half-width loading bar while they
                // are requested, and an empty gap otherwise.
                if (detalhe != null) {
                    Text(fichaTecnica(detalhe), style = Tipo.miudo)
                } else {
                    if (pedindoDetalhe.value) {
                        Box(
                            Modifier.fillMaxWidth(0.5f).height(12.dp)
                                .clip(RoundedCornerShape(4.dp))
                                .esqueleto(),
                        )
                    }
                }
                Spacer(Modifier.height(16.dp))
                // Animates between accent and muted colours whenever destacarAvaliacao flips,
                // along with the prompt text below.
                val corDestaque by animateColorAsState(
                    if (destacarAvaliacao) Cores.acento else Cores.apagado,
                    Movimento.resposta(),
                    label = "destaqueNota",
                )
                Text(
                    if (destacarAvaliacao) "Gostou? Dê uma nota" else "Avaliar",
                    style = Tipo.miudo.copy(color = corDestaque, fontWeight = FontWeight.Medium),
                )
                Spacer(Modifier.height(8.dp))
                Row(verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.Start) {
                    val avaliacoes = sessao.avaliacoes
                    val nota = avaliacoes[chave]
                    // Remembered so the rating buttons receive the same lambda across
                    // recompositions until the session or the key changes.
                    val aoAvaliar = remember(sessao, chave) {
                        { ela: Int? -> sessao.avaliar(chave, ela) }
                    }
                    BotoesDeAvaliacao(nota, aoAvaliar)
                    Spacer(Modifier.weight(1f))
                    // aoAbrirSecao doubles as the add-to-list handler; when it is null the list
                    // button is not drawn.
                    AcoesDeGuardar(sessao, chave, cartao, aoAbrirSecao)
                }
                Sinopse(detalhe?.sinopse)
                Elenco(detalhe?.elenco)
            }
        }

        // If the chosen season has no episodes, the season tabs are hidden along with the episode
        // rows, not only the rows.
        if (serie && daTemporada.isNotEmpty()) {
            // TemporadasItem and EpisodioItem return functions that are invoked here with the item
            // scope as receiver.
            item(key = "temporadas") { TemporadasItem(temporadas, temporadaEscolhida)(this) }
            items(daTemporada.size, key = { "ep:${daTemporada[it].id}" }) {
                EpisodioItem(daTemporada, conteudo, progressoPorChave, aoTrocarEpisodio)(this, it)
            }
        }

        // Keys are built from the section type, so each type may appear at most once.
        items(
            secoes,
            key = { "secao:${it.tipo}" },
        ) { secao ->
            SecaoDaFichaLinha(secao, aoAbrirCartao)
        }
    }
}

/**
 * One episode row: a 16:9 thumbnail, which gets an accent border when the episode is playing, with
 * a progress bar along its bottom edge, then the number, the title and a status line.
 */
@Composable
fun LinhaDeEpisodioNoPlayer(
    episodio: Episodio,
    assistindo: Boolean,
    historico: ItemHistorico?,
    capaAlternativa: String?,
    aoClicar: () -> Unit,
) {
    // Barra de progresso só quando há duração e posição salvas.
    val comProgresso = historico?.takeIf { it.duracaoMs > 0 && it.posMs > 0 }

    // Clicks use this source with indication set to null, so tapping a row draws no ripple.
    val fonte = remember { MutableInteractionSource() }
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (assistindo) Cores.acento.copy(alpha = 0.08f) else Cores.fundo)
            .clickable(interactionSource = fonte, indication = null, onClick = aoClicar)
            .padding(horizontal = MARGEM_FICHA, vertical = 9.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .width(118.dp)
                .aspectRatio(16f / 9f)
                .clip(RoundedCornerShape(7.dp))
                .then(
                    if (assistindo) Modifier.border(1.5.dp, Cores.acento, RoundedCornerShape(7.dp))
                    else Modifier
                ),
        ) {
            ImagemDeitada(
                fontes = listOfNotNull(episodio.capa, capaAlternativa),
                titulo = episodio.titulo,
                modifier = Modifier.fillMaxSize(),
            )
            if (comProgresso != null) {
                Box(
                    Modifier
                        .align(Alignment.BottomStart)
                        .fillMaxWidth()
                        .height(3.dp)
                        .background(Cores.texto.copy(alpha = 0.25f)),
                ) {
                    // The fill covers the whole track once the episode is done, otherwise the
                    // fraction given by progresso; at 0.4 that is about 47dp of the 118dp
                    // thumbnail.
                    Box(
                        Modifier
                            .fillMaxWidth(if (comProgresso.concluido) 1f else comProgresso.progresso)
                            .fillMaxHeight()
                            .background(Cores.acento),
                    )
                }
            }
        }
        Spacer(Modifier.width(12.dp))
        Column(modifier = Modifier.weight(1f)) {
            Text(
                "${episodio.numero}. ${episodio.titulo}",
                style = Tipo.corpo.copy(
                    fontSize = 14.sp,
                    fontWeight = if (assistindo) FontWeight.SemiBold else FontWeight.Normal,
                    color = if (assistindo) Cores.acento else Cores.texto,
                ),
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Spacer(Modifier.height(3.dp))
            // Precedence: playing beats watched, and the episode duration is shown only when
            // neither applies, or nothing if it is null.
            Text(
                when {
                    assistindo -> "Assistindo agora"
                    historico?.concluido == true -> "Assistido"
                    else -> episodio.duracao.orEmpty()
                },
                style = Tipo.miudo,
            )
        }
    }
}

/**
 * A series returns serieNome when it is present and not blank; everything else, including a blank
 * serieNome, falls back to titulo.
 */
fun nomeDoTitulo(conteudo: Conteudo): String {
    if (conteudo.tipo == "series") {
        conteudo.serieNome?.let { if (it.isNotBlank()) return it }
    }
    return conteudo.titulo
}

/** Ano, duração e gênero do título, separados por pontos. */
fun fichaTecnica(detalhe: Detalhe): String =
    listOfNotNull(detalhe.ano, detalhe.duracao, detalhe.genero).joinToString(" · ")

/** O cartão do catálogo para este conteúdo ou, se não houver, um montado a partir dele. */
fun cartaoDoConteudo(conteudo: Conteudo, porChave: Map<String, Cartao>): Cartao {
    val serie = conteudo.tipo == "series"
    val nome = nomeDoTitulo(conteudo)
    // The fallback card takes the series id, or an empty string when it is null, for series and
    // the stream id otherwise, so its key may differ from chaveDaAvaliacao.
    return porChave[chaveDaAvaliacao(conteudo)] ?: Cartao(
        tipo = if (serie) "series" else "movie",
        id = if (serie) conteudo.serieId.orEmpty() else conteudo.streamId,
        nome = nome,
        capa = conteudo.capa,
        ext = conteudo.ext,
        null,
        busca = normalizarBusca(nome),
    )
}

/** Botões de guardar o título: na lista, quando há [aoAdicionarNaLista], e nos favoritos. */
@Composable
fun AcoesDeGuardar(
    sessao: SessaoViewModel,
    chave: String,
    cartao: Cartao,
    aoAdicionarNaLista: ((Cartao) -> Unit)?,
    mostrarTexto: Boolean = false,
    destaque: Boolean = false,
) {
    // Favourite state is a direct key lookup, while the list state is true if any list contains
    // the key.
    val favorito = chave in sessao.favoritos
    val soma = sessao.listas.any { it.chaves.contains(chave) }
    // The gap between buttons shrinks from 10dp to 2dp when labels are shown beside the icons.
    Row(horizontalArrangement = Arrangement.spacedBy(if (mostrarTexto) 2.dp else 10.dp), verticalAlignment = Alignment.Top) {
        if (aoAdicionarNaLista != null) {
            BotaoRedondoDeAcao("Lista", soma, Cores.acento, { aoAdicionarNaLista(cartao) }, mostrarTexto, destaque) { cor, tamanho ->
                IconeLista(Modifier.size(tamanho).pulsoAoMudar(soma), cor)
            }
        }
        BotaoRedondoDeAcao("Favorito", favorito, Cores.alinhando, { sessao.alternarFavorito(chave) }, mostrarTexto, destaque) { cor, tamanho ->
            IconeEstrela(Modifier.size(tamanho).pulsoAoMudar(favorito), cor, favorito)
        }
    }
}
