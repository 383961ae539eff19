package br.rvplayer.player

/**
 * Carrega os anúncios da casa e anota eventos de um anúncio pelo id.
 */
internal interface ProvedorDeAnuncio {
    /**
     * The type is a free-form string, so no fixed set of event kinds is enforced.
     */
    suspend fun anotar(id: String, tipo: String)

    suspend fun carregar(): List<AnuncioDaCasa>
}
