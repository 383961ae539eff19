/*
 * Keeps the app's catalog of movies, series and live channels as Compose state, loading it from
 * the disk cache and then from the panel, which is reached through Fontes. carregar fetches the
 * six lists in parallel. It turns them into deduplicated Cartao lists and passes them to aplicar,
 * which stores the raw lists and updates IndiceDeObras. recompor then derives the profile-filtered
 * lists, lookup map, recents and collections. aplicarFiltro only reruns recompor over the stored
 * raw lists. The carregou flag decides whether a new load runs and whether a filter change has
 * anything to recompose.
 */
package br.rvplayer.player

import android.os.SystemClock
import android.util.Log

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

import java.util.concurrent.CancellationException

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

/**
 * Catálogo reativo e mutável. Guarda a versão bruta (do cache ou da API) e a
 * versão filtrada pelo perfil ativo; trocar de perfil é recompor a partir do
 * bruto, sem religar a internet.
 */
class EstadoCatalogo {
    /**
     * The six public lists hold only recompor's filtered output, so they change only when the raw
     * lists or the profile filter change.
     */
    var filmes by mutableStateOf<List<Cartao>>(emptyList()); private set
    var series by mutableStateOf<List<Cartao>>(emptyList()); private set
    var canais by mutableStateOf<List<Cartao>>(emptyList()); private set
    var categoriasFilmes by mutableStateOf<List<Categoria>>(emptyList()); private set
    var categoriasSeries by mutableStateOf<List<Categoria>>(emptyList()); private set
    var categoriasAoVivo by mutableStateOf<List<Categoria>>(emptyList()); private set
    /**
     * Starts true so the screen shows loading before the first carregar runs; callers may also
     * write it.
     */
    var carregando by mutableStateOf(true)
    var erro by mutableStateOf<String?>(null)

    var recentes by mutableStateOf<List<Cartao>>(emptyList()); private set
    var colecoes by mutableStateOf<List<Selecao>>(emptyList()); private set
    /**
     * Maps each filtered item's chave to its card; when two items share a chave, associateBy keeps
     * the later one, so channels win over series and series over movies.
     */
    var porChave by mutableStateOf<Map<String, Cartao>>(emptyMap()); private set
    var filtro by mutableStateOf(FiltroDePerfil()); private set
    /** Categorias por tipo, como vieram do painel (sem o filtro do perfil). */
    var categoriasDoPainel by mutableStateOf<Map<String, List<Categoria>>>(emptyMap()); private set

    /**
     * Unfiltered source lists that recompor reads on every pass; only aplicar and carregarDeTeste
     * replace them.
     */
    private var brutoFilmes = emptyList<Cartao>()
    private var brutoSeries = emptyList<Cartao>()
    private var brutoCanais = emptyList<Cartao>()
    private var brutoCatFilmes = emptyList<Categoria>()
    private var brutoCatSeries = emptyList<Categoria>()
    private var brutoCatAoVivo = emptyList<Categoria>()
    /**
     * Set at the start of carregar, before any work, so a second call returns early while the
     * first is still running. It is cleared again when a load fails or is cancelled without a
     * cache to fall back on.
     */
    private var carregou = false

    /** Carrega um catálogo pronto, sem passar pelo cache nem pelo painel. */
    suspend fun carregarDeTeste(
        filmes: List<Cartao>, series: List<Cartao>, canais: List<Cartao>,
        catFilmes: List<Categoria>, catSeries: List<Categoria>, catAoVivo: List<Categoria>,
    ) {
        // Stores the lists as given, without the deduplication or the IndiceDeObras update that
        // carregar performs.
        brutoFilmes = filmes; brutoSeries = series; brutoCanais = canais
        brutoCatFilmes = catFilmes; brutoCatSeries = catSeries; brutoCatAoVivo = catAoVivo
        categoriasDoPainel = mapOf("movie" to catFilmes, "series" to catSeries, "live" to catAoVivo)
        carregou = true
        recompor()
        carregando = false
    }

    /** Troca o filtro do perfil e recompõe o catálogo na hora, fora da thread principal. */
    suspend fun aplicarFiltro(novo: FiltroDePerfil) {
        // Equal filters, as judged by FiltroDePerfil's equals, return at once and skip a full
        // recomposition.
        if (novo == filtro) return
        filtro = novo
        if (carregou) recompor()
        // Sem catálogo na memória, o próximo carregar() recompõe com o filtro novo.
    }

    /**
     * Reads filtro once into perfil, so the whole pass uses a single filter even if filtro changes
     * while the background work runs.
     */
    private suspend fun recompor() {
        val perfil = filtro
        withContext(Dispatchers.Default) {
            val filtradosFilmes = brutoFilmes.filterNot(perfil::esconde)
            val filtradosSeries = brutoSeries.filterNot(perfil::esconde)
            val filtradosCanais = brutoCanais.filterNot(perfil::esconde)
            val catF = perfil.categorias("movie", brutoCatFilmes)
            val catS = perfil.categorias("series", brutoCatSeries)
            val catTV = perfil.categorias("live", brutoCatAoVivo)
            filmes = filtradosFilmes
            series = filtradosSeries
            canais = filtradosCanais
            // The keys come from all three filtered kinds together, so a hidden item cannot be
            // found through porChave.
            porChave = (filtradosFilmes + filtradosSeries + filtradosCanais).associateBy { it.chave }
            recentes = montarRecentes(filtradosFilmes, filtradosSeries)
            colecoes = intercalar(montarColecoes(filtradosFilmes, catF, "Filmes"),
                montarColecoes(filtradosSeries, catS, "Séries"))
            categoriasFilmes = catF
            categoriasSeries = catS
            categoriasAoVivo = catTV
        }
    }

    suspend fun carregar(conta: Conta, forcar: Boolean = false) {
        if (carregou && !forcar) return
        carregou = true
        erro = null
        // The dubbed preference is read once, so the cache lookup, the version choice and the
        // cache write all use the same value.
        val dublado = PreferenciaDeVersao.prefereDublado
        val t0 = SystemClock.elapsedRealtime()

        // Primeiro o catálogo guardado em disco, a não ser que a leitura seja forçada.
        var doCache: CacheDeCatalogo.Guardado? = null
        // A forced load skips the disk entirely, so doCache stays null and a failure below is
        // reported as an error.
        if (!forcar) {
            doCache = withContext(Dispatchers.IO) { CacheDeCatalogo.ler(conta, dublado) }
        }
        if (doCache != null) {
            aplicar(doCache.filmes, doCache.series, doCache.canais,
                doCache.catFilmes, doCache.catSeries, doCache.catAoVivo)
            carregando = false
            anotarTempo(
                "do disco: ${doCache.filmes.size} filmes, ${doCache.series.size} séries, " +
                    "${doCache.canais.size} canais", t0)
            // Guardado há menos de 6 horas: nem procura o painel.
            if (System.currentTimeMillis() - doCache.salvoEm < 21_600_000L) return
        } else {
            // With nothing on screen yet, the loading state stays visible until the panel answers.
            carregando = true
        }

        try {
            // Filmes e séries são obrigatórios; canais e categorias que falharem
            // viram listas vazias.
            val fonte = Fontes.de(conta)
            // If filmes() or series() throws, coroutineScope cancels the other requests and
            // rethrows into the catch blocks below.
            val lido = coroutineScope {
                val filmes = async { fonte.filmes() }
                val series = async { fonte.series() }
                val feitosCanais = async { runCatching { fonte.canais() }.getOrDefault(emptyList()) }
                val catF = async { runCatching { fonte.categoriasFilmes() }.getOrDefault(emptyList()) }
                val catS = async { runCatching { fonte.categoriasSeries() }.getOrDefault(emptyList()) }
                val catTV = async { runCatching { fonte.categoriasAoVivo() }.getOrDefault(emptyList()) }
                Lido(filmes.await(), series.await(), feitosCanais.await(),
                    catF.await(), catS.await(), catTV.await())
            }
            anotarTempo(
                "do painel: ${lido.filmes.size} filmes, ${lido.series.size} séries, " +
                    "${lido.canais.size} canais", t0)

            val (filmesVersao, seriesVersao, canaisCartoes) =
                withContext(Dispatchers.Default) {
                    // distinctBy keeps the first entry for each id: two movies with streamId 7
                    // become one, the one listed first.
                    val f = lido.filmes.distinctBy { it.streamId }.map {
                        Cartao("movie", it.streamId, it.nome, it.capa, it.ext, it.categoriaId,
                            normalizarBusca(it.nome), adicionado = it.adicionado, tmdb = it.tmdb)
                    }
                    val s = lido.series.distinctBy { it.serieId }.map {
                        // Series cards are always given the "mp4" extension, whatever the panel
                        // sends.
                        Cartao("series", it.serieId, it.nome, it.capa, "mp4", it.categoriaId,
                            normalizarBusca(it.nome), adicionado = it.adicionado, tmdb = it.tmdb)
                    }
                    val tv = lido.canais.distinctBy { it.streamId }.map {
                        Cartao("live", it.streamId, it.nome, it.logo, "m3u8", it.categoriaId,
                            normalizarBusca(it.nome), arquivoDias = it.arquivoDias, epgId = it.epgId)
                    }
                    // Uma versão por obra, conforme a preferência de dublado.
                    Triple(umaVersaoPorObra(f, dublado), umaVersaoPorObra(s, dublado), tv)
                }
            // The screen is updated before the cache is written, so a slow disk does not delay the
            // new catalog.
            aplicar(filmesVersao, seriesVersao, canaisCartoes,
                lido.catFilmes, lido.catSeries, lido.catAoVivo)
            carregando = false
            anotarTempo("pronto", t0)

            // salvoEm is stamped with the wall-clock time, which is what the six-hour freshness
            // check in the next carregar compares against.
            withContext(Dispatchers.IO) {
                CacheDeCatalogo.gravar(conta, dublado, CacheDeCatalogo.Guardado(
                    filmesVersao, seriesVersao, canaisCartoes,
                    lido.catFilmes, lido.catSeries, lido.catAoVivo,
                    System.currentTimeMillis()))
            }
        } catch (e: CancellationException) {
            // Cancelado sem cache aplicado: o próximo carregar() tenta de novo.
            if (doCache == null) carregou = false
            // The exception is rethrown so that cancellation keeps propagating to the caller's
            // scope.
            throw e
        } catch (e: Exception) {
            anotarTempo("falhou: ${e.javaClass.simpleName} ${e.message}", t0)
            // Com cache aplicado, o catálogo antigo continua de pé, sem erro na tela.
            if (doCache == null) {
                carregou = false
                erro = e.message ?: "Não consegui carregar o catálogo"
            }
        } catch (e: OutOfMemoryError) {
            anotarTempo("sem memória", t0)
            if (doCache == null) {
                carregou = false
                erro = "O catálogo desta lista é grande demais para a memória deste aparelho."
            }
        } finally {
            // Runs on every exit from the try, including cancellation and failure. The earlier
            // cache-only return happens before the try and sets carregando itself.
            carregando = false
        }
    }

    /**
     * Replaces the raw lists and indexes all cards on the Default dispatcher. It then sets the raw
     * categories and the panel map, and calls recompor last so the filtered state sees the new
     * data.
     */
    private suspend fun aplicar(
        filmes: List<Cartao>, series: List<Cartao>, canais: List<Cartao>,
        cf: List<Categoria>, cs: List<Categoria>, cv: List<Categoria>,
    ) {
        withContext(Dispatchers.Default) {
            brutoFilmes = filmes; brutoSeries = series; brutoCanais = canais
            // Indexa fora da thread principal.
            IndiceDeObras.atualizar(filmes + series + canais)
        }
        brutoCatFilmes = cf; brutoCatSeries = cs; brutoCatAoVivo = cv
        categoriasDoPainel = mapOf("movie" to cf, "series" to cs, "live" to cv)
        recompor()
    }

    /**
     * Holds the six panel results together so they can leave coroutineScope as a single value.
     */
    private class Lido(
        val filmes: List<Filme>,
        val series: List<Serie>,
        val canais: List<Canal>,
        val catFilmes: List<Categoria>, val catSeries: List<Categoria>, val catAoVivo: List<Categoria>,
    )

    /**
     * The elapsed time uses elapsedRealtime, a monotonic clock, so wall-clock changes do not
     * distort the logged duration.
     */
    private fun anotarTempo(oQue: String, desde: Long) {
        // Só registra no logcat; uma falha ao registrar é ignorada.
        runCatching { Log.i("RVCatalogo", "$oQue em ${SystemClock.elapsedRealtime() - desde} ms") }
    }

    /** Até 20 nomes sorteados de filmes e séries, como exemplos de busca. */
    fun amostrasDeBusca(): List<String> =
        (filmes + series).asSequence()
            .filter { it.nome.length in 4..28 }
            .shuffled()
            .take(20)
            .map { it.nome }
            .toList()
}
