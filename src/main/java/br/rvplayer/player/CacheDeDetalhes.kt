package br.rvplayer.player

import android.content.Context
import androidx.compose.runtime.mutableStateMapOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import java.io.File

/**
 * Cache de metadados por vídeo. Aqui guardamos sinopse, elenco e capa maior, UMA vez
 * por vídeo, e reaproveitamos — assim abrir o mesmo cartaz duas vezes não busca de
 * novo. Em memória e persistido em disco pra sobreviver a fechar o app.
 * Só filme/série têm: vídeo ao vivo não tem sinopse.
 */
object CacheDeDetalhes {

    private const val ARQUIVO = "detalhes.json"

    private var pasta: File? = null
    private val guardados = mutableStateMapOf<String, Detalhe>()    // StateMap → a UI vê as mudanças
    private val pedindo = mutableSetOf<String>()                      // não pede o mesmo 2x em paralelo
    private val json = Json { ignoreUnknownKeys = true }     // JSON antigo/novo não quebra a leitura
    private var gravacao: Job? = null
    private val escopo = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private val LIMITE = 600    // máximo de itens gravados no disco
    private val ordem = LinkedHashSet<String>()    // chaves da mais antiga à mais recente

    private fun marcar(chave: String) = synchronized(ordem) { ordem.remove(chave); ordem.add(chave) }

    /** Guarda o detalhe e marca a chave como a mais recente. */
    private fun guardar(chave: String, detalhe: Detalhe) { guardados[chave] = detalhe; marcar(chave) }

    // Lista de temporadas+episódios por série (evita refazer a chamada pesada de info). Sob demanda.
    private val episodios = mutableMapOf<String, List<Episodio>>()

    /** Passo 0: uma vez, no início. Descobre a pasta e puxa o cache do disco pra memória. */
    fun iniciar(ctx: Context) {
        // Later calls are ignored. pasta is set before reading, so a corrupt file still leaves
        // saving possible.
        if (pasta != null) return
        pasta = ctx.filesDir
        runCatching {
            val f = File(ctx.filesDir, ARQUIVO)
            if (f.exists()) {
                val lido = json.decodeFromString<Map<String, Detalhe>>(f.readText())
                    .mapValues { saneado(it.value) }    // sanitiza as capas do cache antigo já na leitura
                guardados.putAll(lido)
                lido.keys.forEach { marcar(it) }
            }
        }
    }

    // URLs de capa sempre sanitizadas.
    private fun saneado(d: Detalhe) =
        d.copy(capaGrande = Xtream.urlDeImagem(d.capaGrande), fundo = Xtream.urlDeImagem(d.fundo))

    fun de(chave: String): Detalhe? = guardados[chave]

    /** Já tem o que precisa (não precisa buscar de novo)? */
    private fun emDia(chave: String): Boolean {
        val d = guardados[chave]
        // A missing detail counts as -1, so it is never up to date; only leitura 2 or more stops a
        // new fetch.
        return (d?.leitura ?: -1) >= 2
    }

    /** Lista de episódios de uma série. Null = não carregou. */
    fun episodiosDe(chave: String): List<Episodio>? = episodios[chave]

    /**
     * Grava os dados que a página JÁ TINHA NA MEMÓRIA, sem buscar de novo.
     * Guarda também os episódios de uma série, que já vieram. Detalhe vazio não é gravado.
     */
    fun anotar(chave: String, detalhe: Detalhe, eps: List<Episodio>? = null) {
        if (eps != null) episodios[chave] = eps
        // An empty or unchanged detail triggers no write.
        if (detalhe != Detalhe() && guardados[chave] != detalhe) {
            guardar(chave, detalhe)
            gravarDepois()
        }
    }

    /**
     * Temporadas/episódios de uma série, **baixando se preciso**.
     */
    suspend fun garantirEpisodios(conta: Conta, cartao: Cartao): List<Episodio>? {
        // Failures are not cached, so the next call tries the provider again.
        episodios[cartao.chave]?.let { return it }
        return try {
            val fonte = Fontes.de(conta)
            val (info, eps) = fonte.infoSerie(cartao.id)
            episodios[cartao.chave] = eps
            // Dados da série também valem guardar/persistir.
            if (!emDia(cartao.chave)) {
                guardar(cartao.chave, info)
                gravarDepois()
            }
            eps
        } catch (e: Exception) {
            null   // falha do provedor: devolve null
        }
    }

    /** Metadados de filme/série, uma vez por vídeo. Idempotente. */
    suspend fun garantir(conta: Conta?, cartao: Cartao) {
        if (conta == null) return
        if (cartao.tipo == "live") return
        val chave = cartao.chave
        // Já temos (leitura ≥ 2 do detalhe) ou já está sendo pedido.
        if (emDia(chave) || !pedindo.add(chave)) return
        try {
            val fonte = Fontes.de(conta)
            val novo = if (cartao.tipo == "series") {
                val (info, eps) = fonte.infoSerie(cartao.id)
                episodios[chave] = eps
                info
            } else fonte.infoFilme(cartao.id)
            guardar(chave, novo)
            gravarDepois()
        } catch (e: Exception) {
            // falha do provedor: fica sem detalhe desta vez
        } finally {
            pedindo.remove(chave)
        }
    }

    /** Persiste com debounce (não martela o disco a cada item). */
    private fun gravarDepois() {
        // A newer call cancels the pending write, so a burst of changes ends in one write 2 s
        // after the last one; three annotations within 2 s give a single file write.
        gravacao?.cancel()
        gravacao = escopo.launch {
            delay(2000)
            // Without iniciar() there is no folder, and the write is skipped.
            val dir = pasta ?: return@launch
            // Grava no disco só os últimos LIMITE itens.
            val mapa = guardados.toMap()
            val aparados = synchronized(ordem) { ordem.toList() }.filter { it in mapa }.takeLast(LIMITE)
                .associateWith { mapa.getValue(it) }
            runCatching { File(dir, ARQUIVO).writeText(json.encodeToString(aparados)) }
        }
    }
}
