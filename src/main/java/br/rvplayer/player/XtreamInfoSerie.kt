/*
 * Fetches get_series_info for one series as text, then lets lerSerie split it into detail and
 * episodes.
 */
package br.rvplayer.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Lê info da série (detalhe + episódios). */
suspend fun Xtream.infoSerie(conta: Conta, serieId: String): Pair<Detalhe, List<Episodio>> =
    withContext(Dispatchers.IO) {
        val cru = Xtream.chamar(conta, "get_series_info", "&series_id=$serieId")
        Xtream.lerSerie(cru)
    }
