package br.rvplayer.player

/** Cada parte da lista, com o seu rótulo. */
internal enum class ParteDaLista(val rotulo: String) {
    /**
     * Each part carries its label text, and declaration order sets the ordinals.
     */
    CONTINUAR("Continuar assistindo"),
    LISTAS("Suas listas"),
    FAVORITOS("Favoritos"),
}
