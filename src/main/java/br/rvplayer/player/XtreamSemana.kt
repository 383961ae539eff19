/*
 * Keeps the programmes that overlap the span from now to dias days ahead, one per start time, in
 * start order.
 */
package br.rvplayer.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Monta os programas da semana a partir do JSON do servidor. */
internal suspend fun Xtream.semana(dias: Int, cru: String): List<NoAr> = withContext(Dispatchers.Default) {
    val agora = System.currentTimeMillis()
    // For example, dias = 7 gives agora + 604,800,000 ms; the 24L keeps the product in Long.
    val limite = agora + dias * 24L * 60 * 60_000L
    val listagem = JSONObject(cru).optJSONArray("epg_listings")
    val bruto =
        (0 until (listagem?.length() ?: 0)).mapNotNull {
            val item = listagem?.optJSONObject(it) ?: return@mapNotNull null
            // Unlike grade, an item with no parseable start or stop is dropped rather than set to
            // 0.
            val inicio = (str(item, "start_timestamp")?.toLongOrNull() ?: return@mapNotNull null) * 1000L
            val fim = (str(item, "stop_timestamp")?.toLongOrNull() ?: return@mapNotNull null) * 1000L
            // A show that ends exactly at agora or starts exactly at limite is excluded.
            if (fim <= agora || inicio >= limite) return@mapNotNull null
            NoAr(
                deBase64(str(item, "title") ?: return@mapNotNull null).orEmpty().ifBlank { null }
                    ?: return@mapNotNull null,
                str(item, "description")?.let { descricao -> deBase64(descricao) }?.ifBlank { null },
                inicio,
                fim
            )
        }
    // Mantém um programa por horário de início.
    bruto.distinctBy { it.inicio }.sortedBy { it.inicio }
}
