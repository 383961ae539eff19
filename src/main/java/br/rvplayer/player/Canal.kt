/*
 * Immutable channel record: stream id, name, optional logo, category and EPG ids, archive days
 * defaulting to zero.
 */
package br.rvplayer.player

data class Canal(
    val streamId: String,
    val nome: String,
    val logo: String?,
    val categoriaId: String?,
    val epgId: String?,
    val arquivoDias: Int = 0    // dias de arquivo (catch-up)
)
