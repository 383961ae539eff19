package br.rvplayer.player

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/** Lê a lista de programas passados de um JSON já baixado. */
internal suspend fun Xtream.passados(cru: String, dias: Int): List<NoAr> =
    withContext(Dispatchers.Default) {
        // The clock is read once here and passed in; a missing "epg_listings" is passed as null.
        lerPassados(
            JSONObject(cru).optJSONArray("epg_listings"),
            dias,
            System.currentTimeMillis()
        )
    }
