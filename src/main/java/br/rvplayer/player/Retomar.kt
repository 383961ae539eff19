package br.rvplayer.player

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import kotlinx.coroutines.CoroutineScope

/** Retoma um episódio, carregando os episódios da série junto. */
private suspend fun retomar(
    c: Conteudo, pos: Long, conta: Conta, episodiosDaSerie: MutableState<List<Episodio>>,
    player: PlayerViewModel, sync: SyncClient, sessao: SessaoViewModel, naSala: Boolean,
    tela: MutableState<Tela>, escopo: CoroutineScope,
    telaOcupada: MutableState<TelaOcupada?>, aposTelaLivre: MutableState<(() -> Unit)?>, esperandoTela: MutableState<Boolean>,
    estado: State<EstadoSala>,
) {
    // Any failure fetching the series becomes an empty list, so resuming still proceeds with the
    // content as given.
    val eps = runCatching { Fontes.de(conta).infoSerie(c.serieId.orEmpty()).second }.getOrDefault(emptyList())
    episodiosDaSerie.value = eps
    // Acha o episódio pelo id da fonte; se não achar, cai para temporada e número.
    val ep = eps.firstOrNull { it.id == c.streamId }
        ?: eps.firstOrNull { c.temporada > 0 && it.temporada == c.temporada && it.numero == c.numero }
    // A matched episode supplies its own id and ext. With no match, c opens unchanged at pos.
    appProntoAbrir(player, sync, conta, sessao, naSala, tela, escopo, telaOcupada, aposTelaLivre, esperandoTela, estado,
        if (ep != null) c.copy(streamId = ep.id, ext = ep.ext) else c, pos, false)
}
