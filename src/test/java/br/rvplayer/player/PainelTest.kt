/*
 * Exercises the panel client against the services that Substitutos.iniciarTodos() starts before
 * each test. Each test builds an account from the host of BuildConfig.LISTA_DE_DEMONSTRACAO, loads
 * data through Fontes, EstadoCatalogo, CacheDeDetalhes or CacheDeEpg, and checks names, orders and
 * HTTP codes. Video addresses are checked by requesting them through Xtream.http, so an asserted
 * 200 means the panel really serves that path. The cache test calls CacheDeCatalogo.iniciar first,
 * and the M3U test calls Fontes.iniciar first.
 */
package br.rvplayer.player

import br.rvplayer.substitutos.Substitutos
import kotlinx.coroutines.runBlocking
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** O catálogo, o guia e os endereços de vídeo contra o substituto do painel (stubs/dados/painel.json). */
@RunWith(RobolectricTestRunner::class)
class PainelTest {
    private val host = BuildConfig.LISTA_DE_DEMONSTRACAO.substringBefore("/demo/")
    private val conta = Conta(host, "demo", "demo123")
    /**
     * Expected (season, episode) pairs for "A Casa do Vale", shared by the Xtream and M3U tests so
     * both sources must give the same episodes in the same order; index 3 is S02E01.
     */
    private val episodiosDaCasaDoVale = listOf(1 to 1, 1 to 2, 1 to 3, 2 to 1, 2 to 2)

    @Before
    fun iniciar() = Substitutos.iniciarTodos()

    /**
     * Runs a blocking GET and keeps only the status code; use closes the response.
     */
    private fun codigoDe(url: String) = Xtream.http.newCall(Request.Builder().url(url).build()).execute().use { it.code }

    /**
     * On air means start <= now < end: the start is inclusive, the end exclusive.
     */
    private fun noArAgora(p: NoAr) = System.currentTimeMillis().let { p.inicio <= it && it < p.fim }

    @Test
    fun contaXtreamEntraECarregaFilmesSeriesECanaisPorCategoria() = runBlocking {
        Fontes.de(conta).validar()
        // TelasDoPainel is compared whole, so both of its values must match what the panel reports
        // for this account.
        assertEquals(TelasDoPainel(2, 0), Xtream.telas(conta))
        val estado = EstadoCatalogo().apply { carregar(conta) }
        assertEquals(null, estado.erro)
        assertEquals(listOf("Ação", "Comédia"), estado.categoriasFilmes.map { it.nome })
        // Only films of the first film category, in the order the catalog keeps them.
        assertEquals(listOf("Rota de Fuga na Serra", "Ponte Partida"),
            estado.filmes.filter { it.categoriaId == estado.categoriasFilmes[0].id }.map { it.nome })
        assertEquals(listOf("Drama"), estado.categoriasSeries.map { it.nome })
        assertEquals(2, estado.series.count { it.categoriaId == estado.categoriasSeries[0].id })
        assertEquals(listOf("Notícias", "Esportes"), estado.categoriasAoVivo.map { it.nome })
        assertEquals(listOf("Canal Esporte", "Canal Esporte 2"),
            estado.canais.filter { it.categoriaId == estado.categoriasAoVivo[1].id }.map { it.nome })
    }

    @Test
    fun catalogoCarregadoFicaGuardadoParaAProximaAbertura() = runBlocking {
        CacheDeCatalogo.iniciar(RuntimeEnvironment.getApplication())
        val estado = EstadoCatalogo().apply { carregar(conta, forcar = true) }
        // The load with forcar = true must leave an entry that ler returns for this account and
        // version preference; the !! fails the test otherwise.
        val guardado = CacheDeCatalogo.ler(conta, PreferenciaDeVersao.prefereDublado)!!
        // Only these fields are compared, so the stored copy must keep at least chave/obra for
        // films and epgId/arquivoDias for channels.
        assertEquals(estado.filmes.map { it.chave to it.obra }, guardado.filmes.map { it.chave to it.obra })
        assertEquals(estado.canais.map { it.epgId to it.arquivoDias }, guardado.canais.map { it.epgId to it.arquivoDias })
        assertEquals(estado.categoriasAoVivo, guardado.catAoVivo)
    }

    @Test
    fun filtroDoPerfilEscondeUmaCategoriaEFixaOutraNoTopo() = runBlocking {
        val estado = EstadoCatalogo().apply { carregar(conta) }
        // Keys are "type:categoryId": hiding "movie:1" leaves only the film outside category 1,
        // and pinning "live:22" puts Esportes above Notícias, the reverse of the order in the
        // first test.
        estado.aplicarFiltro(FiltroDePerfil(ocultas = setOf("movie:1"), fixadas = listOf("live:22")))
        assertEquals(listOf("O Casamento da Tia Neide"), estado.filmes.map { it.nome })
        assertEquals(listOf("Esportes", "Notícias"), estado.categoriasAoVivo.map { it.nome })
    }

    @Test
    fun serieTrazTemporadasEEpisodios() = runBlocking {
        // A card built by hand, so the episode lookup runs without loading the catalog first.
        val serie = Cartao("series", "201", "A Casa do Vale", null, "mp4", "11", "a casa do vale")
        val episodios = CacheDeDetalhes.garantirEpisodios(conta, serie)!!
        assertEquals(episodiosDaCasaDoVale, episodios.map { it.temporada to it.numero })
        // episodes[3] is the (2, 1) pair, and its title follows "Series - SxxEyy - Name".
        assertEquals("A Casa do Vale - S02E01 - Colheita", episodios[3].titulo)
    }

    @Test
    fun guiaDoCanalDaNoArASeguirEASemana() = runBlocking {
        val epg = CacheDeEpg()
        epg.garantir(conta, "301")
        epg.garantirSemana(conta, "301")
        val noAr = epg.noAr("301")!!
        assertTrue(noArAgora(noAr))
        assertTrue(noAr.titulo in listOf("Jornal da Manhã", "Entrevista da Hora", "Resumo do Dia"))
        // The next program starts exactly when the current one ends, with no gap.
        assertEquals(noAr.fim, epg.aSeguir("301")!!.inicio)
        val semana = epg.semana("301")!!
        assertTrue(semana.any { it.temArquivo } && semana.any { noArAgora(it) })
        // 6 * 86_400_000 ms is six days, so the week's last program must start more than six days
        // from now.
        assertTrue(semana.maxOf { it.inicio } > System.currentTimeMillis() + 6 * 86_400_000L)
    }

    @Test
    fun programaPassadoDaUmEnderecoDeArquivoQueOPainelServe() = runBlocking {
        val epg = CacheDeEpg()
        // A fresh cache per test; 3 matches the arquivoDias given to the card below.
        epg.garantirPassados(conta, "301", 3)
        val programa = epg.passados("301")!!.first()
        assertTrue(programa.fim <= System.currentTimeMillis())
        val canal = Cartao("live", "301", "Canal Notícias", null, "m3u8", "21", "canal noticias", arquivoDias = 3)
        val url = EnderecoDeVideo.resolver(conta, conteudoDoArquivo(canal, programa))!!
        // The URL is passed as the assertion message so a failure shows the address that was
        // built.
        assertTrue(url, url.startsWith("$host/timeshift/demo/demo123/60/"))
        // The panel must actually serve the timeshift address, not just produce a well-formed one.
        assertEquals(200, codigoDe(url))
    }

    @Test
    fun enderecosDeFilmeEpisodioECanalSaoServidosPeloPainel() {
        val fonte = Fontes.de(conta)
        for (c in listOf(Conteudo("movie", "102", "mkv", "Ponte Partida"), Conteudo("series", "201201", "mp4", "Colheita"),
            Conteudo("live", "301", "m3u8", "Canal Notícias"))) {
            // c.tipo is the failure message, naming which kind of content was not served.
            assertEquals(c.tipo, 200, codigoDe(fonte.urlDeVideo(c)))
        }
        // urlDeVideo builds the address without checking the password, and the panel answers that
        // address with 404.
        assertEquals(404, codigoDe(Fontes.de(conta.copy(senha = "errada")).urlDeVideo(Conteudo("movie", "102", "mkv", ""))))
    }

    @Test
    fun senhaErradaEContaVencidaDaoAsMensagensDoApp() = runBlocking {
        // runCatching captures the thrown error; its message is the text the app shows.
        val errada = runCatching { Fontes.de(conta.copy(senha = "errada")).validar() }.exceptionOrNull()
        assertEquals("Usuário ou senha incorretos", errada?.message)
        val vencida = runCatching { Fontes.de(Conta(host, "vencida", "vencida123")).validar() }.exceptionOrNull()
        assertEquals("Conta Expired", vencida?.message)
    }

    @Test
    fun listaM3uComGuiaXmltvCarregaOsMesmosTipos() = runBlocking {
        // Prepares Fontes with the application context before an M3U source is built.
        Fontes.iniciar(RuntimeEnvironment.getApplication())
        // Como a lista volta do perfil, com o tipo que o ListaDoPerfil grava.
        val m3u = ListaDoPerfil(ListaDoPerfil.TIPO_M3U, host, "demo", "demo123",
            "$host/get.php?username=demo&password=demo123&type=m3u_plus", "$host/xmltv.php?username=demo&password=demo123").paraConta()
        val fonte = Fontes.de(m3u)
        fonte.validar()
        val estado = EstadoCatalogo().apply { carregar(m3u) }
        assertEquals(listOf("Ação", "Comédia"), estado.categoriasFilmes.map { it.nome })
        assertEquals(2, estado.filmes.count { it.categoriaId == estado.categoriasFilmes[0].id })
        assertEquals(listOf("Drama"), estado.categoriasSeries.map { it.nome })
        val serie = estado.series.single { it.nome == "A Casa do Vale" }
        // Ids from the M3U reader are 12 lowercase hex characters, so the episode lookup below
        // must accept those ids rather than panel ids.
        assertTrue(serie.id.matches(Regex("[0-9a-f]{12}")))   // id que o LeitorM3u dá, não o do player_api
        val episodios = fonte.infoSerie(serie.id).second
        assertEquals(episodiosDaCasaDoVale, episodios.map { it.temporada to it.numero })
        assertEquals(listOf("Notícias", "Esportes"), estado.categoriasAoVivo.map { it.nome })
        val canal = estado.canais.single { it.nome == "Canal Notícias" }
        // grade returns the on-air and next programs as a pair.
        val (agora, aSeguir) = fonte.grade(canal.id, 2)
        assertTrue(noArAgora(agora) && agora.fim == aSeguir.inicio)
        assertTrue(fonte.semana(canal.id, 7).maxOf { it.inicio } > System.currentTimeMillis() + 6 * 86_400_000L)
        // The hex episode id still resolves to an address the panel serves.
        assertEquals(200, codigoDe(fonte.urlDeVideo(Conteudo("series", episodios[3].id, "mp4", ""))))
    }

    @Test
    fun leitorM3uLeEpisodiosArquivosDiretosENomesSemExtinf() {
        // The leading BOM must be skipped, and relative paths resolve against the list URL's
        // directory.
        val lista = LeitorM3u.ler("\uFEFF" + """
            |#EXTM3U
            |#EXTINF:-1 tvg-logo="capas/casa.jpg" group-title="Séries",Casa Grande 2x03
            |ep203.mkv
            |#EXTINF:-1 tvg-name="Filme Solto",
            |filmes/solto.mp4
            |#EXTINF:-1,Repetido
            |filmes/solto.mp4
            |http://outro.example/canais/canal-x/
        """.trimMargin(), "http://painel.example/listas/a.m3u")
        // Exactly one series with exactly one episode, or single() throws.
        val episodio = lista.episodios.values.single().single()
        // "2x03" at the end of the title becomes season 2, episode 3, and is stripped from the
        // name.
        assertEquals("Casa Grande" to (2 to 3), lista.series.single().nome to (episodio.temporada to episodio.numero))
        assertEquals("http://painel.example/listas/capas/casa.jpg", lista.series.single().capa)
        // The tvg-name fills the empty title after the comma; "Repetido" points to the same file
        // and adds no second film.
        assertEquals(listOf("Filme Solto"), lista.filmes.map { it.nome })
        assertEquals("http://painel.example/listas/filmes/solto.mp4", lista.enderecos[lista.filmes.single().streamId])
        assertTrue(lista.filmes.single().streamId.matches(Regex("[0-9a-f]{12}")))
        // A bare URL with no EXTINF becomes a channel named after its last path segment, ignoring
        // the trailing slash.
        assertEquals(listOf("canal-x"), lista.canais.map { it.nome })
    }

    @Test
    fun buscaTiraAcentosETrocaSinaisENumeraisRomanos() {
        // Worked case: lowercase and accents removed ("Ação" → "acao"), "&" → "e", "II" → "2".
        assertEquals("acao e aventura 2", normalizarBusca("Ação & Aventura II"))
    }
}
