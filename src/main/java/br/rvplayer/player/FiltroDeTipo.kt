/*
 * Pairs each type-filter choice with a display label and optional type string.
 */
package br.rvplayer.player

enum class FiltroDeTipo(val rotulo: String, val tipo: String?) {
    TODOS("Todos", null),
    FILMES("Filmes", "movie"),
    SERIES("Séries", "series"),
    CANAIS("Canais", "live")
}
