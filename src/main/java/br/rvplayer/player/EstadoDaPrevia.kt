package br.rvplayer.player

/** Em que pé está a prévia ao vivo do item destacado. */
enum class EstadoDaPrevia {
    /**
     * The values run in the order the steps are listed, from stopped to playing.
     */
    PARADA,
    CARREGANDO,
    TOCANDO,
}
