package br.rvplayer.player

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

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
    // Starts from the cached detail so the sheet can show text before the fetch ends. Null means
    // still loading.
    val detalhe = remember { mutableStateOf(CacheDeDetalhes.de("series:${serie.serieId}")) }
    val episodios = remember { mutableStateOf<List<Episodio>>(emptyList()) }
    // A primeira entrada do histórico que é desta série.
    val historicoDaSerie = historico.firstOrNull { it.tipo == "series" && it.serieId == serie.serieId }

    // With the room hidden and direct play off, choosing an episode queues it instead of playing.
    // This applies to the panel list too.
    fun tocar(ep: Episodio) {
        if (ocultarSala && !assistirDireto) aoAdicionarNaFila(ep) else aoAssistir(ep, false, false)
    }

    LaunchedEffect(serie.serieId) {
        // runCatching turns a failed fetch into null. A cached detail then stays, and the episode
        // list stays empty.
        val info = runCatching { Fontes.de(conta).infoSerie(serie.serieId) }.getOrNull()
        if (info != null) { detalhe.value = info.first; episodios.value = info.second }
        else if (detalhe.value == null) {
            // Na falha, um detalhe vazio tira a ficha do estado de carregamento.
            detalhe.value = Detalhe()
        }
    }

    val temporadas = remember(episodios.value) { episodios.value.map { it.temporada }.distinct().sorted() }
    // O episódio do histórico, se passou dos 30 segundos; senão o primeiro
    // não concluído; senão o primeiro da lista.
    val episodio = remember(episodios.value, historicoDaSerie, concluidos) {
        episodios.value.firstOrNull { it.id == historicoDaSerie?.streamId && (historicoDaSerie?.posMs ?: 0L) > 30_000L }
            ?: episodios.value.firstOrNull { "series:${it.id}" !in concluidos }
            ?: episodios.value.firstOrNull()
    }
    val retomando = episodio != null &&
        episodio.id == historicoDaSerie?.streamId &&
        (historicoDaSerie?.posMs ?: 0L) > 30_000L
    // episodio is null only when the list is empty, so this is empty exactly then. distinctBy
    // keeps a repeated id from reaching aoAlternarTemporada twice.
    val doTemporada = remember(episodios.value, episodio) {
        episodios.value.filter { it.temporada == episodio?.temporada }.distinctBy { it.id }
    }
    val cartao = remember(serie) {
        Cartao("series", serie.serieId, serie.nome, serie.capa, "", serie.categoriaId, "", tmdb = serie.tmdb)
    }

    // At most one panel is open. Each one closes by setting this back to null.
    val painel = remember { mutableStateOf<PainelDaFicha?>(null) }
    // Rebuilt on every recomposition. The order of add calls is the order the buttons appear in.
    val botoes = buildList {
        if (episodio != null) add(BotaoDaFicha(
            if (retomando) "Continuar ${rotuloDeEpisodio(episodio.temporada, episodio.numero)}"
            else "Assistir ${rotuloDeEpisodio(episodio.temporada, episodio.numero)}",
            true, { Icon(Icons.Rounded.PlayArrow, null, Modifier.size(18.dp), it) }
        ) { tocar(episodio) })

        if (episodios.value.isNotEmpty()) add(BotaoDaFicha(
            if (temporadas.size > 1) "Episódios · ${temporadas.size} temporadas" else "Episódios",
            icone = { Icon(Icons.Rounded.ViewList, null, Modifier.size(18.dp), it) }
        ) { painel.value = PainelDaFicha.EPISODIOS })
        add(BotaoDaFicha("Sinopse", icone = { Icon(Icons.Rounded.Article, null, Modifier.size(18.dp), it) }) { painel.value = PainelDaFicha.SINOPSE })
        if (secoes.isNotEmpty()) add(BotaoDaFicha("Relacionados", icone = { Icon(Icons.Rounded.GridView, null, Modifier.size(18.dp), it) }) { painel.value = PainelDaFicha.RELACIONADOS })
        add(BotaoDaFicha(if (favorito) "Nos favoritos" else "Favoritar",
            icone = { tint -> IconeEstrela(Modifier.size(18.dp).pulsoAoMudar(favorito), if (favorito) Cores.alinhando else tint, cheia = favorito) }) { aoFavoritar() })
        add(BotaoDaFicha(if (naLista) "Nas suas listas" else "Salvar em lista",
            icone = { tint -> IconeLista(Modifier.size(18.dp), if (naLista) Cores.acento else tint) }) { aoSalvarEmLista() })
        add(BotaoDaFicha(
            Nota.de(avaliacao)?.rotulo ?: "Avaliar",
            icone = { Icon(Icons.Rounded.Star, null, Modifier.size(18.dp), it) }
        ) { painel.value = PainelDaFicha.AVALIAR })

        // Marca ou desmarca os episódios carregados da temporada do episódio atual.
        if (doTemporada.isNotEmpty()) {
            val temporada = doTemporada.first().temporada
            val todosVistos = doTemporada.all { "series:${it.id}" in concluidos }
            add(BotaoDaFicha(
                if (todosVistos) "Desmarcar a temporada $temporada" else "Marcar a temporada $temporada como assistida",
                icone = { Icon(Icons.Rounded.DoneAll, null, Modifier.size(18.dp), it) }
            ) { aoAlternarTemporada(doTemporada, todosVistos) })
        }

        if (!ocultarSala && episodio != null) {
            add(BotaoDaFicha("Criar sala", icone = { Icon(Icons.Rounded.Group, null, Modifier.size(18.dp), it) }) {
                aoAssistir(episodio, true, true)
            })
        }
    }
    val fundos = fundosDe(detalhe.value, serie.capa)

    EstruturaDaFichaTv(cartao, conta, fundos, aoFechar) {
        CabecalhoDaFichaTv(
            serie.nome, detalhe.value,
            if (temporadas.size > 1) "${temporadas.size} temporadas" else null,
            historicoDaSerie.takeIf { retomando }
        )
        Spacer(Modifier.height(20.dp))
        // Shown only while there are no episodes and no detail. After a failed fetch, the empty
        // Detalhe hides it.
        if (episodios.value.isEmpty() && detalhe.value == null) Text("Carregando episódios…", style = Tipo.apoio)
        BotoesDaFichaTv(botoes, episodios.value.size, Modifier.weight(1f))
    }

    when (painel.value) {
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
