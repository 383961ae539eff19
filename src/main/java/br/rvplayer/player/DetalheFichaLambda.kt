/*
 * Builds the detail sheet for the open movie or series and wires each of its buttons to the shared
 * session, catalog, sync client and player state. The single `invoke` branches on the runtime type
 * of `alvo`, derives a catalog key such as "movie:42", and reads ratings, favorites, lists,
 * finished items and history from `sessao` under that key. Each handler writes back into the
 * `MutableState` holders passed in, and those holders decide which sheet or screen is visible.
 * Starting playback always clears the other open sheet or series context before calling
 * `appProntoAbrir`, and resume positions are looked up inside a coroutine on `escopo`.
 */
package br.rvplayer.player

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Conteúdo das fichas de filme e série: monta as seções e os handlers a partir
 * do estado compartilhado e abre [FolhaFilme] ou [FolhaSerie] conforme o alvo.
 */
internal class DetalheFichaLambda(
    private val alvo: Any,
    private val catalogo: EstadoCatalogo,
    private val sessao: SessaoViewModel,
    private val posicoes: Map<String, Long>,
    private val conta: Conta,
    private val naSala: Boolean,
    private val sync: SyncClient,
    private val player: PlayerViewModel,
    private val escopo: CoroutineScope,
    private val estado: State<EstadoSala>,
    private val salvandoEmLista: MutableState<Cartao?>,
    private val filmeAberto: MutableState<Filme?>,
    private val nomeSerieAtual: MutableState<String?>,
    private val episodiosDaSerie: MutableState<List<Episodio>>,
    private val tela: MutableState<Tela>,
    private val telaOcupada: MutableState<TelaOcupada?>,
    private val aposTelaLivre: MutableState<(() -> Unit)?>,
    private val esperandoTela: MutableState<Boolean>,
    private val serieAberta: MutableState<Serie?>,
    private val acaoAposPin: MutableState<(() -> Unit)?>,
) {
        /**
         * Recomposes whenever any snapshot state read here changes, such as `estado.value`, so the
         * flags passed to the sheet stay current; when `alvo` is neither Filme nor Serie, nothing
         * is drawn.
         */
        @Composable
        operator fun invoke() {
        // Rebinding the property to a local lets each `is` branch smart-cast `alvo` to Filme or
        // Serie.
        when (val alvo = alvo) {
        is Filme -> {
            // The catalog key joins type and id, so stream 42 gives "movie:42"; every per-item
            // lookup below (ratings, finished, lists, favorites, positions, history) uses this
            // exact string.
            val k = "movie:${alvo.streamId}"
            // When the movie is missing from the catalog index, a card is built locally with the
            // normalized name, so the related-sections lookup still has a search text to match on.
            val cartao = catalogo.porChave[k] ?: Cartao(
                "movie", alvo.streamId, alvo.nome, alvo.capa, alvo.ext, alvo.categoriaId, normalizarBusca(alvo.nome),
            )
            // Related sections are drawn only from the movie pool and the movie category names, so
            // a movie's suggestions never mix in series.
            val pool = catalogo.filmes
            val categoriaNome = catalogo.categoriasFilmes.firstOrNull { it.id == alvo.categoriaId }?.nome
            val secoes = lembrarSecoesDaFicha(cartao, pool, categoriaNome, sessao, catalogo.porChave)
            val avaliacao = sessao.avaliacoes[k]
            val concluido = sessao.concluidos.contains(k)
            val naAgenda = sessao.listas.any { k in it.chaves }
            val souHostDaSala = estado.value.dono
            // A key with no saved position yields 0, meaning the sheet offers to play from the
            // start.
            val aPartirEm = posicoes[k] ?: 0L
            val historico = sessao.historicoCompleto.firstOrNull { it.chave == k }
            val jaBuscouHistorico = sessao.historicoCarregado
            val souFavorito = k in sessao.favoritos
            val salaDoVoo = naSala
            // Every handler captures this branch's key `k` and `alvo`, so ratings and favorites
            // always hit the same key that was read above.
            FolhaFilme(
                conta = conta,
                filme = alvo,
                naoConcluidoEm = aPartirEm,
                historico = historico,
                historicoCarregado = jaBuscouHistorico,
                favorito = souFavorito,
                naSala = salaDoVoo,
                secoes = secoes,
                avaliacao = avaliacao,
                onAvaliar = { n -> sessao.avaliar(k, n) },
                concluido = concluido,
                naAgenda = naAgenda,
                souHostDaSala = souHostDaSala,
                onAlternarFavorito = { sessao.alternarFavorito(k) },
                onSalvarNaLista = {
                    salvandoEmLista.value =
                        Cartao("movie", alvo.streamId, alvo.nome, alvo.capa, alvo.ext, alvo.categoriaId, "")
                },
                onAgendar = {
                    sync.adicionarNaFila(
                        Conteudo("movie", alvo.streamId, alvo.ext, alvo.nome, alvo.capa),
                    )
                    sessao.avisos.mostrar("\"${alvo.nome}\" entrou na fila da sala")
                    filmeAberto.value = null
                },
                onMarcarConcluido = { assistido ->
                    sessao.alternarVisto(
                        Conteudo("movie", alvo.streamId, alvo.ext, alvo.nome, alvo.capa),
                        assistido,
                    )
                },
                onIniciarSala = remember(sessao, player, sync, conta, salaDoVoo, escopo, estado) {
                    // The remember keys cover the plain values the function captures; the
                    // MutableState holders are captured by reference, so the cached lambda still
                    // writes into the current holders after a recompose.
                    val iniciar = filmeSalaFuncao(
                        nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao, salaDoVoo,
                        tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
                        filmeAberto, serieAberta, acaoAposPin,
                    )
                    iniciar
                },
                onIniciarSalaRemota = { resto, comoHost ->
                    when {
                        // A host request made outside a room, on a plan without CRIAR_SALA, asks
                        // for the plan instead of opening anything; guests, or a host already in a
                        // room, go straight to the else branch.
                        comoHost && !salaDoVoo && !liberado(sessao.plano, Recurso.CRIAR_SALA) ->
                            sessao.pedirPlano(Recurso.CRIAR_SALA)
                        else -> {
                            // The content record is built before the sheet closes, because closing
                            // clears `filmeAberto` while `alvo` stays captured.
                            val conteudo = Conteudo("movie", alvo.streamId, alvo.ext, alvo.nome, alvo.capa)
                            // The series name and episode list are cleared so the player does not
                            // offer next-episode navigation from a previously watched series.
                            nomeSerieAtual.value = null
                            episodiosDaSerie.value = emptyList()
                            filmeAberto.value = null
                            // Launched on the coroutine scope because the saved-position lookup in
                            // `filmeSalaCorotina` is a suspend call and cannot run in this click
                            // handler.
                            escopo.launch {
                                filmeSalaCorotina(
                                    resto, sessao, alvo, conteudo, comoHost, player, sync, conta, salaDoVoo, tela,
                                    escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
                                )
                            }
                        }
                    }
                },
                onAbrirRelacionado = { abrirRelacionado(it) },
                onFechar = { filmeAberto.value = null },
            )
        }

        is Serie -> {
            // Series use the same key scheme with their series id, for example "series:7"; the
            // fallback card fixes the extension to "mp4" because a series has no single file.
            val k = "series:${alvo.serieId}"
            val cartao = catalogo.porChave[k] ?: Cartao(
                "series", alvo.serieId, alvo.nome, alvo.capa, "mp4", alvo.categoriaId, normalizarBusca(alvo.nome),
            )
            val pool = catalogo.series
            val categoriaNome = catalogo.categoriasSeries.firstOrNull { it.id == alvo.categoriaId }?.nome
            val secoes = lembrarSecoesDaFicha(cartao, pool, categoriaNome, sessao, catalogo.porChave)
            val avaliacao = sessao.avaliacoes[k]
            // The flag is true when any saved list holds this series key, no matter which list it
            // is.
            val naAgenda = sessao.listas.any { k in it.chaves }
            val souHostDaSala = estado.value.dono
            // The whole finished set and the full history are passed as they are, rather than
            // filtered to this series, and the sheet reads them per episode.
            val idsVistos = sessao.concluidos
            val historicoCompleto = sessao.historicoCompleto
            val jaBuscouHistorico = sessao.historicoCarregado
            val souFavorito = k in sessao.favoritos
            val salaDoVoo = naSala
            FolhaSerie(
                conta = conta,
                serie = alvo,
                episodiosVistos = idsVistos,
                historicoCompleto = historicoCompleto,
                historicoCarregado = jaBuscouHistorico,
                favorito = souFavorito,
                naSala = salaDoVoo,
                secoes = secoes,
                avaliacao = avaliacao,
                onAvaliar = { n -> sessao.avaliar(k, n) },
                naAgenda = naAgenda,
                souHostDaSala = souHostDaSala,
                onAlternarFavorito = { sessao.alternarFavorito(k) },
                onSalvarNaLista = {
                    salvandoEmLista.value =
                        Cartao("series", alvo.serieId, alvo.nome, alvo.capa, "mp4", alvo.categoriaId, "")
                },
                onAgendarEpisodio = { ep ->
                    sync.adicionarNaFila(conteudoDoEpisodio(alvo, ep))
                    sessao.avisos.mostrar(
                        "${rotuloDeEpisodio(ep.temporada, ep.numero)} entrou na fila",
                    )
                },
                onMarcarEpisodio = { ep, assistido ->
                    sessao.alternarVisto(conteudoDoEpisodio(alvo, ep), assistido)
                },
                onMarcarLoteVisto = { eps, assistido ->
                    sessao.alternarVistoEmLote(eps.map { ep -> conteudoDoEpisodio(alvo, ep) }, assistido)
                },
                onIniciarSala = remember(sessao, player, sync, conta, salaDoVoo, escopo, estado) {
                    val iniciar = serieSalaFuncao(
                        nomeSerieAtual, episodiosDaSerie, player, sync, conta, sessao, salaDoVoo,
                        tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
                        filmeAberto, serieAberta, acaoAposPin,
                    )
                    iniciar
                },
                onIniciarSalaRemota = { ep, resto, comoHost ->
                    when {
                        comoHost && !salaDoVoo && !liberado(sessao.plano, Recurso.CRIAR_SALA) ->
                            sessao.pedirPlano(Recurso.CRIAR_SALA)
                        else -> {
                            // The episode record carries the series id and name, so later code can
                            // reload the episode list; the title reads like "Name · " plus the
                            // episode label, and the cover falls back to the series cover when the
                            // episode has none.
                            val conteudo = Conteudo(
                                tipo = "series",
                                streamId = ep.id,
                                ext = ep.ext,
                                titulo = "${alvo.nome} · ${rotuloDeEpisodio(ep.temporada, ep.numero)}",
                                capa = ep.capa ?: alvo.capa,
                                serieId = alvo.serieId,
                                serieNome = alvo.nome,
                                temporada = ep.temporada,
                                numero = ep.numero,
                            )
                            // The episode list is requested for this series before playback, so
                            // the player can step to other episodes once the one chosen here
                            // opens.
                            carregarEpisodios(escopo, nomeSerieAtual, conta, episodiosDaSerie, alvo.serieId, alvo.nome)
                            // Only the series sheet is closed here; unlike the movie path, the
                            // series name and episode list are filled in, not cleared.
                            serieAberta.value = null
                            // Same reason as the movie path: the resume position for `ep.id` is
                            // read inside a suspend call.
                            escopo.launch {
                                serieSalaCorotina(
                                    resto, sessao, ep, conteudo, comoHost, player, sync, conta, salaDoVoo, tela,
                                    escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
                                )
                            }
                        }
                    }
                },
                onAbrirRelacionado = { abrirRelacionado(it) },
                onFechar = { serieAberta.value = null },
            )
        }

        }
    }

    /** Um relacionado tocado na ficha troca a ficha aberta pela dele (com o PIN, se a categoria pede). */
    private fun abrirRelacionado(cartao: Cartao) = comPin(sessao, acaoAposPin, cartao) {
        // Setting one holder and clearing the other keeps at most one detail sheet open, so
        // tapping a related series from a movie swaps the movie sheet for the series sheet.
        if (cartao.tipo == "series") {
            filmeAberto.value = null
            // The fourth argument is null because the card does not carry that series field.
            serieAberta.value = Serie(cartao.id, cartao.nome, cartao.capa, null, cartao.categoriaId)
        } else {
            serieAberta.value = null
            // Any type other than "series" is treated as a movie and uses the card's own
            // extension.
            filmeAberto.value = Filme(cartao.id, cartao.nome, cartao.capa, cartao.ext, cartao.categoriaId)
        }
    }
}

/**
 * Abre um filme da ficha: fecha a ficha, esquece a série do player e abre o conteúdo na posição
 * dada; com a sala pedida, cria a sala com ele.
 */
@Suppress("UNUSED_PARAMETER")
private fun filmeSalaFuncao(
    nomeSerieAtual: MutableState<String?>, episodiosDaSerie: MutableState<List<Episodio>>, player: PlayerViewModel,
    sync: SyncClient, conta: Conta, sessao: SessaoViewModel, naSala: Boolean, tela: MutableState<Tela>,
    escopo: CoroutineScope, telaOcupada: MutableState<TelaOcupada?>, aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>, estado: State<EstadoSala>, filmeAberto: MutableState<Filme?>,
    serieAberta: MutableState<Serie?>, acaoAposPin: MutableState<(() -> Unit)?>,
): (Conteudo, Long, Boolean) -> Unit = { conteudo, inicioMs, sala ->
    definirTexto(nomeSerieAtual, null)
    definirEpisodios(episodiosDaSerie, emptyList())
    definirFilme(filmeAberto, null)
    appProntoAbrir(player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
        conteudo, inicioMs, sala)
}

/** Abre um episódio da ficha: carrega os episódios da série para o player e abre o episódio. */
@Suppress("UNUSED_PARAMETER")
private fun serieSalaFuncao(
    nomeSerieAtual: MutableState<String?>, episodiosDaSerie: MutableState<List<Episodio>>, player: PlayerViewModel,
    sync: SyncClient, conta: Conta, sessao: SessaoViewModel, naSala: Boolean, tela: MutableState<Tela>,
    escopo: CoroutineScope, telaOcupada: MutableState<TelaOcupada?>, aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>, estado: State<EstadoSala>, filmeAberto: MutableState<Filme?>,
    serieAberta: MutableState<Serie?>, acaoAposPin: MutableState<(() -> Unit)?>,
): (Conteudo, Long, Boolean) -> Unit = { conteudo, inicioMs, sala ->
    carregarEpisodios(escopo, nomeSerieAtual, conta, episodiosDaSerie, conteudo.serieId.orEmpty(), conteudo.serieNome)
    definirSerie(serieAberta, null)
    appProntoAbrir(player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
        conteudo, inicioMs, sala)
}

/** Com [resto], segue de onde o filme parou; [comoHost] abre (ou carrega) na sala. */
private suspend fun filmeSalaCorotina(
    resto: Boolean, sessao: SessaoViewModel, alvo: Filme, conteudo: Conteudo, comoHost: Boolean,
    player: PlayerViewModel, sync: SyncClient, conta: Conta, naSala: Boolean, tela: MutableState<Tela>,
    escopo: CoroutineScope, telaOcupada: MutableState<TelaOcupada?>, aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>, estado: State<EstadoSala>,
) {
    // When `resto` is true, playback resumes from the position saved for the movie's stream id;
    // otherwise it starts at 0. `comoHost` is passed on as the room flag for `appProntoAbrir`.
    val inicioMs = if (resto) sessao.posicaoSalva("movie", alvo.streamId) else 0L
    appProntoAbrir(player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
        conteudo, inicioMs, comoHost)
}

/** O mesmo para um episódio: com [resto], segue de onde ele parou. */
private suspend fun serieSalaCorotina(
    resto: Boolean, sessao: SessaoViewModel, ep: Episodio, conteudo: Conteudo, comoHost: Boolean,
    player: PlayerViewModel, sync: SyncClient, conta: Conta, naSala: Boolean, tela: MutableState<Tela>,
    escopo: CoroutineScope, telaOcupada: MutableState<TelaOcupada?>, aposTelaLivre: MutableState<(() -> Unit)?>,
    esperandoTela: MutableState<Boolean>, estado: State<EstadoSala>,
) {
    // The position is looked up by the episode id under the "series" type, so each episode keeps
    // its own resume point apart from the other episodes of the series.
    val inicioMs = if (resto) sessao.posicaoSalva("series", ep.id) else 0L
    appProntoAbrir(player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
        conteudo, inicioMs, comoHost)
}
