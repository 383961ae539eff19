package br.rvplayer.player

import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import okhttp3.Request
import okhttp3.ResponseBody

/**
 * A fonte de uma conta M3U: a lista, lida pelo [LeitorM3u], e o guia XMLTV, lido pelo
 * [GuiaXmltv]. Cada um é baixado uma vez, no primeiro pedido; o guia fica também na pasta
 * de [Fontes.pastaDeCache], que vale quando o painel não responde.
 */
internal class FonteM3u(private val conta: Conta) : Fonte {
    private val trancaDaLista = Mutex()
    private val trancaDoGuia = Mutex()
    @Volatile
    private var lista: CatalogoM3u? = null
    private var guia: GuiaXmltv? = null

    private suspend fun catalogo(): CatalogoM3u = trancaDaLista.withLock {
        lista ?: withContext(Dispatchers.IO) {
            val url = conta.urlLista ?: conta.host
            baixar(url) { LeitorM3u.ler(it.charStream().buffered().lineSequence(), url) }
        }.also { lista = it }
    }

    private suspend fun guia(): GuiaXmltv = trancaDoGuia.withLock {
        guia ?: withContext(Dispatchers.IO) {
            val url = conta.urlGuia ?: return@withContext GuiaXmltv(emptyMap(), emptyMap())
            val arquivo = Fontes.pastaDeCache?.let { File(it, "guia-${LeitorM3u.resumo(url)}") }
                ?: return@withContext baixar(url) { GuiaXmltv.ler(it.byteStream()) }
            val novo = File(arquivo.path + ".tmp")
            runCatching {
                baixar(url) { corpo -> novo.outputStream().use { corpo.byteStream().copyTo(it) } }
                if (!novo.renameTo(arquivo)) { arquivo.delete(); novo.renameTo(arquivo) }
            }.onFailure { novo.delete() }
            arquivo.inputStream().use { GuiaXmltv.ler(it) }
        }.also { guia = it }
    }

    private fun <T> baixar(url: String, ler: (ResponseBody) -> T): T {
        val pedido = Request.Builder().url(url).header("User-Agent", "RVPlayer/1.0").build()
        return Xtream.http.newCall(pedido).execute().use { resp ->
            if (!resp.isSuccessful) throw IOException("HTTP ${resp.code}")
            ler(resp.body)
        }
    }

    /** A grade do canal no guia, pelo id que a lista lhe deu; qualquer falha dá a lista vazia. */
    private suspend fun programas(streamId: String, ler: GuiaXmltv.(String) -> List<NoAr>): List<NoAr> =
        try {
            val canal = catalogo().guiaDoCanal[streamId]
            if (canal == null) emptyList() else guia().ler(canal)
        } catch (e: Exception) {
            emptyList()
        }

    override suspend fun validar() {
        if (catalogo().vazio) throw Exception("Resposta inesperada do painel")
    }

    override suspend fun categoriasFilmes() = catalogo().categoriasFilmes
    override suspend fun categoriasSeries() = catalogo().categoriasSeries
    override suspend fun categoriasAoVivo() = catalogo().categoriasAoVivo
    override suspend fun filmes() = catalogo().filmes
    override suspend fun series() = catalogo().series
    override suspend fun canais() = catalogo().canais

    /** A lista não traz ficha dos títulos. */
    override suspend fun infoFilme(streamId: String) = Detalhe()
    override suspend fun infoSerie(serieId: String) = Detalhe() to catalogo().episodios[serieId].orEmpty()

    override suspend fun grade(streamId: String, quantos: Int) = programas(streamId) { grade(it, quantos) }
    override suspend fun semana(streamId: String, dias: Int) = programas(streamId) { semana(it, dias) }

    /** A lista não anuncia arquivo dos canais: não há programa para reassistir. */
    override suspend fun passados(streamId: String, dias: Int) = emptyList<NoAr>()

    /** O endereço que a lista deu ao item; vazio enquanto a lista não foi lida. */
    override fun urlDeVideo(conteudo: Conteudo) = lista?.enderecos?.get(conteudo.streamId).orEmpty()
}
