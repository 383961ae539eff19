package br.rvplayer.player

/** A moldura — o anel em volta do rosto do avatar. `NENHUMA` = sem anel. */
enum class MolduraDoAvatar(val rotulo: String) {
    AURORA("Aurora"),
    OURO("Ouro"),
    NEON("Neon"),
    /**
     * NENHUMA draws no ring but still has a label to show.
     */
    NENHUMA("Nenhuma"),
}
