package br.rvplayer.player

/** A fonte dos anúncios, servida por [Dados]. */
object AnunciosDaCasa : ProvedorDeAnuncio {
    override suspend fun carregar(): List<AnuncioDaCasa> = Dados.anuncios()
    /**
     * Forwards the ad id and event type to Dados unchanged.
     */
    override suspend fun anotar(id: String, tipo: String) {
        Dados.registrarAnuncio(id, tipo)
    }
}
