package br.rvplayer.player

import android.content.Context
import java.io.File

/**
 * O fornecedor de cada conta, aberto sob demanda.
 *
 * A tela fala `Fonte` e não sabe de onde vêm os dados. Devolve sempre a mesma
 * instância para a mesma conta (ver [AvisaEpisodios]).
 */
object Fontes {

    private val abertas = HashMap<Conta, Fonte>()

    /** A pasta de cache onde os guias moram, definida em [iniciar]. */
    @Volatile
    internal var pastaDeCache: File? = null

    /** Cria a pasta de cache dos guias e a guarda. */
    fun iniciar(ctx: Context) {
        pastaDeCache = File(ctx.cacheDir, "guias").apply { mkdirs() }
    }

    @Synchronized
    internal fun de(conta: Conta): Fonte = abertas.getOrPut(conta) {
        val fonteReal = if (conta.tipo == FONTE_M3U) FonteM3u(conta) else FonteXtream(conta)
        AvisaEpisodios(fonteReal)
    }

    @Synchronized
    fun esquecer(conta: Conta) {
        abertas.remove(conta)
    }
}
