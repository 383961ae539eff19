package br.rvplayer.player

/** Rótulo e tipo de cada categoria. */
enum class TipoDeCategoria(val rotulo: String, val tipo: String) {
    /**
     * The type key is separate from the label, so the label can change without touching it.
     */
    FILMES("Filmes", "movie"), SERIES("Séries", "series"), AO_VIVO("Ao vivo", "live");
}
