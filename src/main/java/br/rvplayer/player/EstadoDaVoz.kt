package br.rvplayer.player

/** Em que etapa está o reconhecimento de voz. */
enum class EstadoDaVoz {
    /**
     * The values run in the order the recognition steps are listed.
     */
    PARADO,
    OUVINDO,
    ENTENDENDO,
}
