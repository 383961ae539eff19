/*
 * Parses an EPG JSON response on the Default dispatcher into NoAr entries ordered by start time.
 */
package br.rvplayer.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Monta a grade a partir do JSON de resposta do EPG. */
internal suspend fun Xtream.grade(cru: String): List<NoAr> = withContext(Dispatchers.Default) {
    // A missing or non-array epg_listings gives a length of 0 and so an empty list.
    val listagem = JSONObject(cru).optJSONArray("epg_listings")
    val montados =
        (0 until (listagem?.length() ?: 0)).mapNotNull {
            // Non-object entries are skipped, as are items whose title is missing or decodes to
            // blank; a blank description becomes null.
            val item = listagem?.optJSONObject(it) ?: return@mapNotNull null
            NoAr(
                deBase64(str(item, "title") ?: return@mapNotNull null).orEmpty().ifBlank { null }
                    ?: return@mapNotNull null,
                str(item, "description")?.let { descricao -> deBase64(descricao) }?.ifBlank { null },
                (str(item, "start_timestamp")?.toLongOrNull() ?: 0L) * 1000L,
                (str(item, "stop_timestamp")?.toLongOrNull() ?: 0L) * 1000L
            )
        }
    // Unparsable timestamps became 0 ms, so those items sort before any positive start.
    montados.sortedBy { it.inicio }
}
