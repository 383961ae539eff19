/*
 * Routes user choices (a history entry, a catalog card, a channel program, an episode or the back
 * button) into screen state: opening the player, showing a movie or series sheet, or closing a
 * layer. Almost every entry passes through comPin, which runs the action at once or stores it in
 * pinPendente until the parental PIN is entered. Series playback first fetches the episode list on
 * the given coroutine scope, using an empty list on any exception, and only then calls abrir. All
 * state lives in Compose MutableState holders owned by the caller and written through small
 * definir and ler helpers.
 */
package br.rvplayer.player

import android.app.Activity
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Marca a série aberta e busca seus episódios em segundo plano; em caso de falha a lista fica vazia.
fun carregarEpisodios(
    scope: CoroutineScope,
    serieAberta: MutableState<String?>,
    conta: Conta,
    episodios: MutableState<List<Episodio>>,
    serieId: String,
    nome: String?,
) {
    // The title is set synchronously so the series name shows while loading, but the episode list
    // keeps its previous value until the coroutine replaces it.
    definirTexto(serieAberta, nome)
    scope.launch {
        val lista = try {
            // infoSerie yields a pair and only its second element, the episode list, is kept; any
            // Exception becomes an empty list.
            Fontes.de(conta).infoSerie(serieId).second
        } catch (e: Exception) {
            emptyList()
        }
        definirEpisodios(episodios, lista)
    }
}

/**
 * Returns the action stored by comPin, or null when nothing is waiting.
 */
fun lerAcaoPendente(state: MutableState<(() -> Unit)?>): (() -> Unit)? = state.value

// Executa a ação na hora ou a guarda até o PIN parental ser digitado, quando o cartão pede PIN.
fun comPin(
    sessao: SessaoViewModel,
    pinPendente: MutableState<(() -> Unit)?>,
    cartao: Cartao?,
    acao: () -> Unit,
) {
    // A PIN is required only when all four conditions hold: a card is known, the profile has a
    // parental PIN, the session is still locked, and the profile filter flags this card. A null
    // card always runs directly.
    if (cartao != null && sessao.temPinParental && !sessao.parentalDesbloqueado &&
        sessao.filtroDoPerfil.pedePin(cartao)
    ) {
        // Replaces any earlier pending action; comPin itself never executes the stored lambda.
        definirAcaoPendente(pinPendente, acao)
    } else {
        acao()
    }
}

fun retomar(
    catalogo: EstadoCatalogo,
    scope: CoroutineScope,
    serieAberta: MutableState<String?>,
    conta: Conta,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    sessao: SessaoViewModel,
    ehTv: Boolean,
    tela: MutableState<Tela>,
    telaOcupada: MutableState<TelaOcupada?>,
    aoConfirmar: MutableState<(() -> Unit)?>,
    carregando: MutableState<Boolean>,
    sala: State<EstadoSala>,
    pinPendente: MutableState<(() -> Unit)?>,
    historico: ItemHistorico,
    doInicio: Boolean = false,
) {
    // The card is looked up by chaveDoCatalogo; if it is no longer in the catalog, comPin receives
    // null and playback goes ahead without a PIN.
    comPin(sessao, pinPendente, catalogo.porChave[chaveDoCatalogo(historico)]) {
        val conteudo = historico.paraConteudo()
        // doInicio restarts from position 0; otherwise playback resumes at the saved posMs.
        val posMs = if (doInicio) 0L else historico.posMs
        val serieId = conteudo.serieId
        // Only entries with type "series" and a non-empty serieId load episodes; a series entry
        // with a blank id plays directly and leaves the episode list untouched.
        if (conteudo.tipo == "series" && !serieId.isNullOrEmpty()) {
            // The display name prefers serieNome and falls back to titulo.
            definirTexto(serieAberta, conteudo.serieNome ?: conteudo.titulo)
            // Série: carrega os episódios antes de abrir o player
            scope.launch {
                val lista = try {
                    Fontes.de(conta).infoSerie(serieId).second
                } catch (e: Exception) {
                    emptyList()
                }
                definirEpisodios(episodios, lista)
                // abrir runs after definirEpisodios in the same coroutine, so the player opens
                // with the list already set, or with an empty list if the fetch failed.
                abrir(player, client, conta, sessao, ehTv, tela, scope, telaOcupada, aoConfirmar, carregando, sala,
                    conteudo, posMs, false)
            }
        } else {
            abrir(player, client, conta, sessao, ehTv, tela, scope, telaOcupada, aoConfirmar, carregando, sala,
                conteudo, posMs, false)
        }
    }
}

fun abrirFichaDe(
    catalogo: EstadoCatalogo,
    fichaSerie: MutableState<Serie?>,
    fichaFilme: MutableState<Filme?>,
    sessao: SessaoViewModel,
    pinPendente: MutableState<(() -> Unit)?>,
    historico: ItemHistorico,
) {
    // Series entries map to the series card, so any episode opens its series sheet. For example,
    // serieId "42" gives the key "series:42".
    val chave = if (historico.serieId.isNotBlank()) "series:" + historico.serieId else historico.chave
    // If the card is missing from the catalog, nothing opens and no PIN is requested.
    val cartao = catalogo.porChave[chave] ?: return
    comPin(sessao, pinPendente, cartao) {
        // Every tipo other than "series", including "live", opens a movie sheet.
        if (cartao.tipo == "series") {
            definirSerie(fichaSerie, Serie(cartao.id, cartao.nome, cartao.capa, null, cartao.categoriaId))
        } else {
            definirFilme(fichaFilme, Filme(cartao.id, cartao.nome, cartao.capa, cartao.ext, cartao.categoriaId))
        }
    }
}

fun abrirCartao(
    serieAberta: MutableState<String?>,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    conta: Conta,
    sessao: SessaoViewModel,
    ehTv: Boolean,
    tela: MutableState<Tela>,
    scope: CoroutineScope,
    telaOcupada: MutableState<TelaOcupada?>,
    aoConfirmar: MutableState<(() -> Unit)?>,
    carregando: MutableState<Boolean>,
    sala: State<EstadoSala>,
    fichaFilme: MutableState<Filme?>,
    fichaSerie: MutableState<Serie?>,
    pinPendente: MutableState<(() -> Unit)?>,
    cartao: Cartao,
) {
    comPin(sessao, pinPendente, cartao) {
        // Live channels play at once from position 0, after clearing the series title and
        // episodes. "movie" opens the movie sheet, and every other tipo opens the series sheet.
        when (cartao.tipo) {
            "live" -> {
                definirTexto(serieAberta, null)
                definirEpisodios(episodios, emptyList())
                abrir(player, client, conta, sessao, ehTv, tela, scope, telaOcupada, aoConfirmar, carregando, sala,
                    cartao.paraConteudo(), 0L, false)
            }
            "movie" -> definirFilme(
                fichaFilme,
                Filme(cartao.id, cartao.nome, cartao.capa, cartao.ext, cartao.categoriaId)
            )
            else -> definirSerie(
                fichaSerie,
                Serie(cartao.id, cartao.nome, cartao.capa, null, cartao.categoriaId)
            )
        }
    }
}

// Toca o cartão sem passar pela ficha: ao vivo e filmes abrem direto; séries retomam do histórico.
private fun assistirDireto(
    scope: CoroutineScope,
    sessao: SessaoViewModel,
    serieAberta: MutableState<String?>,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    conta: Conta,
    ehTv: Boolean,
    tela: MutableState<Tela>,
    telaOcupada: MutableState<TelaOcupada?>,
    aoConfirmar: MutableState<(() -> Unit)?>,
    carregando: MutableState<Boolean>,
    sala: State<EstadoSala>,
    catalogo: EstadoCatalogo,
    pinPendente: MutableState<(() -> Unit)?>,
    fichaFilme: MutableState<Filme?>,
    fichaSerie: MutableState<Serie?>,
    cartao: Cartao,
) {
    // Like abrirCartao, but movies play without their sheet and series resume from history.
    comPin(sessao, pinPendente, cartao) {
        when (cartao.tipo) {
            "live" -> {
                definirTexto(serieAberta, null)
                definirEpisodios(episodios, emptyList())
                abrir(player, client, conta, sessao, ehTv, tela, scope, telaOcupada, aoConfirmar, carregando, sala,
                    cartao.paraConteudo(), 0L, false)
            }
            "movie" -> scope.launch {
                definirTexto(serieAberta, null)
                definirEpisodios(episodios, emptyList())
                abrir(player, client, conta, sessao, ehTv, tela, scope, telaOcupada, aoConfirmar, carregando, sala,
                    cartao.paraConteudo(), 0L, false)
            }
            else -> {
                // History order decides which episode resumes: the first entry with this serieId
                // wins. With no entry, abrirCartao opens the series sheet.
                val historico = sessao.historico.firstOrNull { it.serieId == cartao.id }
                if (historico != null) {
                    // retomar and abrirCartao each repeat the PIN check against the same session
                    // state.
                    retomar(catalogo, scope, serieAberta, conta, episodios, player, client, sessao, ehTv, tela,
                        telaOcupada, aoConfirmar, carregando, sala, pinPendente, historico)
                } else {
                    abrirCartao(serieAberta, episodios, player, client, conta, sessao, ehTv, tela, scope, telaOcupada,
                        aoConfirmar, carregando, sala, fichaFilme, fichaSerie, pinPendente, cartao)
                }
            }
        }
    }
}

/**
 * Returns the card currently held, or null.
 */
fun lerCartao(state: MutableState<Cartao?>): Cartao? = state.value

private fun aoRetomar(
    catalogo: EstadoCatalogo,
    scope: CoroutineScope,
    serieAberta: MutableState<String?>,
    conta: Conta,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    sessao: SessaoViewModel,
    ehTv: Boolean,
    tela: MutableState<Tela>,
    telaOcupada: MutableState<TelaOcupada?>,
    aoConfirmar: MutableState<(() -> Unit)?>,
    carregando: MutableState<Boolean>,
    sala: State<EstadoSala>,
    pinPendente: MutableState<(() -> Unit)?>,
    it: ItemHistorico,
) {
    // doInicio keeps its default of false, so this always resumes at the saved position.
    retomar(catalogo, scope, serieAberta, conta, episodios, player, client, sessao, ehTv, tela, telaOcupada,
        aoConfirmar, carregando, sala, pinPendente, it)
}

private fun assistirCanal(
    serieAberta: MutableState<String?>,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    conta: Conta,
    sessao: SessaoViewModel,
    ehTv: Boolean,
    tela: MutableState<Tela>,
    scope: CoroutineScope,
    telaOcupada: MutableState<TelaOcupada?>,
    aoConfirmar: MutableState<(() -> Unit)?>,
    carregando: MutableState<Boolean>,
    sala: State<EstadoSala>,
    pinPendente: MutableState<(() -> Unit)?>,
    cartao: Cartao,
) {
    // The card plays as live content from 0 whatever its tipo, and the series title and episodes
    // are cleared first.
    comPin(sessao, pinPendente, cartao) {
        definirTexto(serieAberta, null)
        definirEpisodios(episodios, emptyList())
        abrir(player, client, conta, sessao, ehTv, tela, scope, telaOcupada, aoConfirmar, carregando, sala,
            cartao.paraConteudo(), 0L, false)
    }
}

private fun assistirProgramaDoCanal(
    ehTv: Boolean,
    sessao: SessaoViewModel,
    serieAberta: MutableState<String?>,
    episodios: MutableState<List<Episodio>>,
    player: PlayerViewModel,
    client: SyncClient,
    conta: Conta,
    tela: MutableState<Tela>,
    scope: CoroutineScope,
    telaOcupada: MutableState<TelaOcupada?>,
    aoConfirmar: MutableState<(() -> Unit)?>,
    carregando: MutableState<Boolean>,
    sala: State<EstadoSala>,
    pinPendente: MutableState<(() -> Unit)?>,
    canal: Cartao,
    p: NoAr,
) {
    // The PIN decision uses the channel card, not the program p.
    comPin(sessao, pinPendente, canal) {
        assistirArquivo(ehTv, sessao, serieAberta, episodios, player, client, conta, tela, scope, telaOcupada,
            aoConfirmar, carregando, sala, canal, p)
    }
}

fun trocarEpisodio(
    player: PlayerViewModel,
    serieAberta: MutableState<String?>,
    client: SyncClient,
    conta: Conta,
    sessao: SessaoViewModel,
    ehTv: Boolean,
    tela: MutableState<Tela>,
    scope: CoroutineScope,
    telaOcupada: MutableState<TelaOcupada?>,
    aoConfirmar: MutableState<(() -> Unit)?>,
    carregando: MutableState<Boolean>,
    sala: State<EstadoSala>,
    episodio: Episodio,
) {
    // The result is the open series name, a middle dot and the episode label; with no series open
    // it starts with "" and becomes " · " plus the label.
    val titulo = (lerTexto(serieAberta) ?: "") + " \u00b7 " +
        rotuloDeEpisodio(episodio.temporada, episodio.numero)
    // A missing episode cover falls back to the current content's cover. serieId is inherited from
    // the playing content and is null when the player holds none.
    val capa = episodio.capa ?: player.conteudo?.capa
    val serieId = player.conteudo?.serieId
    // There is no PIN check on this path, and the new episode always starts at 0.
    abrir(player, client, conta, sessao, ehTv, tela, scope, telaOcupada, aoConfirmar, carregando, sala,
        Conteudo("series", episodio.id, episodio.ext, titulo, capa, serieId, lerTexto(serieAberta),
            episodio.temporada, episodio.numero),
        0L, false)
}

fun sairDaSala(client: SyncClient, tela: MutableState<Tela>) {
    // The sync session is left before the screen switches to INICIO.
    client.sair()
    definirTela(tela, Tela.INICIO)
}

fun lerBooleano(state: MutableState<Boolean>): Boolean = state.value

private fun definirBooleano(state: MutableState<Boolean>, valor: Boolean) {
    state.value = valor
}

// Botão voltar: fecha fichas, minimiza o player, sai da sala, volta à aba inicial e, por último, pede
// confirmação antes de encerrar o app.
private fun aoVoltar(
    abaAtual: Aba,
    abaInicial: Aba,
    activity: Activity?,
    fichaFilme: MutableState<Filme?>,
    fichaSerie: MutableState<Serie?>,
    tela: MutableState<Tela>,
    transicao: TransicaoDoPlayer,
    comAnimacao: Boolean,
    player: PlayerViewModel,
    scope: CoroutineScope,
    ehTv: Boolean,
    client: SyncClient,
    aba: MutableState<Aba>,
    sairConfirmar: MutableState<Boolean>,
) {
    // Each press undoes one layer, in this order: movie sheet, series sheet, player, code screen,
    // enter screen, non-initial tab, then exit.
    when {
        lerFilme(fichaFilme) != null -> definirFilme(fichaFilme, null)
        lerSerie(fichaSerie) != null -> definirSerie(fichaSerie, null)
        // The player is minimized rather than closed, keeping playback alive behind the home
        // screen.
        lerTela(tela) == Tela.PLAYER -> minimizarAnimado(transicao, comAnimacao, player, scope, ehTv, tela)
        lerTela(tela) == Tela.CODIGO -> sairDaSala(client, tela)
        lerTela(tela) == Tela.ENTRAR -> definirTela(tela, Tela.INICIO)
        // The initial tab must be reached before the exit confirmation is offered.
        abaAtual != abaInicial -> definirAba(aba, abaInicial)
        // The first press at the root only sets sairConfirmar, and the next press finishes the
        // activity. A null activity does nothing, and the flag is never reset here.
        lerBooleano(sairConfirmar) -> activity?.finish()
        else -> definirBooleano(sairConfirmar, true)
    }
}

/**
 * Builds episode content the way trocarEpisodio does, but the series name, cover fallback and
 * serieId come from s instead of the player. For example, s.nome "Show" gives "Show · " plus the
 * label.
 */
private fun conteudoDoEpisodio(s: Serie, ep: Episodio): Conteudo =
    Conteudo(
        "series",
        ep.id,
        ep.ext,
        s.nome + " \u00b7 " + rotuloDeEpisodio(ep.temporada, ep.numero),
        ep.capa ?: s.capa,
        s.serieId,
        s.nome,
        ep.temporada,
        ep.numero,
    )
