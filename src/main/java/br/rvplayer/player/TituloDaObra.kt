package br.rvplayer.player

/**
 * The year is not part of the slug. For example, ["a", "casa"] gives "a-casa".
 */
data class TituloDaObra(val palavras: List<String>, val ano: String?) {
    /** As palavras unidas por hífen. */
    val slug: String get() = palavras.joinToString("-")
}
