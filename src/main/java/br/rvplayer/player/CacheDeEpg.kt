package br.rvplayer.player

import androidx.compose.runtime.mutableStateMapOf
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Cópia viva da grade de cada canal, pra a UI refletir o que está no ar
 * AGORA em vez de só o nome do canal.
 *
 * Cada canal busca o guia UMA vez por janela de 5 minutos; depois disso a
 * grade guardada vence e o próximo pedido vai ao guia de novo. Os mapas
 * são estado observável: a UI só observa.
 */
class CacheDeEpg {
    private val porCanal = mutableStateMapOf<String, Guardado>()
    private val emAndamento = mutableSetOf<String>()
    private val tranca = Mutex()
    // Reprises que os SERVIDORES devolveram, por canal, com a MESMA vida
    // de 5 minutos da grade.
    private val passadosPorCanal = mutableStateMapOf<String, Guardado>()

    private data class Guardado(val grade: List<NoAr>, val emMs: Long)

    fun grade(streamId: String): List<NoAr>? {
        val g = porCanal[streamId] ?: return null
        // 300_000 ms is 5 minutes. An entry exactly 300_000 ms old still counts as valid.
        if (System.currentTimeMillis() - g.emMs > 300_000L) return null
        return g.grade
    }

    /** Programa que está no ar agora do canal — o primeiro da grade em
     *  cache que já começou e cujo fim ainda não passou (fim 0 = fim
     *  desconhecido); null se ainda não foi ao guia ou a grade venceu. */
    fun noAr(streamId: String): NoAr? {
        val agora = System.currentTimeMillis()
        return grade(streamId)?.firstOrNull { it.inicio <= agora && (it.fim == 0L || it.fim > agora) }
    }

    /** O que vem a seguir — entre os programas cujo INÍCIO é futuro, o
     *  que começa mais cedo. */
    fun aSeguir(streamId: String): NoAr? {
        val agora = System.currentTimeMillis()
        // A program that has already started is never "next", even if its end is unknown.
        return grade(streamId)?.filter { it.inicio > agora }?.minByOrNull { it.inicio }
    }

    /** Reprises já puxadas do canal.
     *  null = o servidor ainda não respondeu ou a lista venceu. */
    fun passados(streamId: String): List<NoAr>? = passadosPorCanal[streamId]?.let {
        if (System.currentTimeMillis() - it.emMs > 300_000L) null else it.grade
    }

    /** Puxa a reprise do canal se ela falta ou venceu. Com `dias <= 0`
     *  não pede nada; o guard evita pedido repetido do mesmo canal. */
    suspend fun garantirPassados(conta: Conta, streamId: String, dias: Int) {
        if (dias <= 0 || passados(streamId) != null) return
        // The prefix keeps this key apart from the plain `streamId` key used by `garantir`. Grid,
        // reprise and week fetches of one channel do not block each other.
        val chave = "passados:$streamId"
        tranca.withLock { if (!emAndamento.add(chave)) return }
        try {
            val lista = Fontes.de(conta).passados(streamId, dias)
            passadosPorCanal[streamId] =
                Guardado(lista, System.currentTimeMillis())
        } finally {
            tranca.withLock { emAndamento.remove(chave) }
        }
    }

    /**
     * Puxa os próximos 7 dias da grade do canal se faltam ou venceram.
     * Cache de 5 minutos igual o da grade; o guard só protege de pedido
     * repetido.
     */
    suspend fun garantirSemana(conta: Conta, streamId: String) {
        if (semana(streamId) != null) return
        val chave = "semana:$streamId"
        tranca.withLock { if (!emAndamento.add(chave)) return }
        try {
            val lista = Fontes.de(conta).semana(streamId, 7)
            semanaPorCanal[streamId] = Guardado(lista, System.currentTimeMillis())
        } finally {
            tranca.withLock { emAndamento.remove(chave) }
        }
    }

    /** Grade da semana do canal. null = ainda não foi ao guia ou venceu. */
    fun semana(streamId: String): List<NoAr>? =
        semanaPorCanal[streamId]?.let {
            if (System.currentTimeMillis() - it.emMs > 300_000L) null else it.grade
        }

    private val semanaPorCanal = mutableStateMapOf<String, Guardado>()

    /** Puxa a grade se ela falta ou venceu. Guard pelo próprio streamId:
     *  focar o mesmo canal duas vezes não pede duas vezes. */
    suspend fun garantir(conta: Conta, streamId: String, quantos: Int = 5) {
        if (grade(streamId) != null) return
        // The check and the add happen together under the lock, so only one caller claims the
        // fetch. The `return` exits `garantir` itself, and the lock is released on the way out.
        tranca.withLock { if (!emAndamento.add(streamId)) return }
        try {
            // The fetch runs outside the lock, so a slow guide for one channel never holds back
            // other channels.
            val lista = Fontes.de(conta).grade(streamId, quantos)
            porCanal[streamId] = Guardado(lista, System.currentTimeMillis())
        } finally {
            // Removal in `finally` frees the key even when the fetch throws. Nothing is cached
            // then, so the next call tries again.
            tranca.withLock { emAndamento.remove(streamId) }
        }
    }
}
