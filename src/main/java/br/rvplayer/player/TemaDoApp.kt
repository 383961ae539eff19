/*
 * Three app themes with display labels; only PRETO is marked premium.
 */
package br.rvplayer.player

enum class TemaDoApp(val rotulo: String, val premium: Boolean = false) {
    CLARO("Claro"),
    ESCURO("Escuro"),
    PRETO("Preto", premium = true),
}
