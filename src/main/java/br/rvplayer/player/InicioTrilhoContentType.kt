package br.rvplayer.player

// Resolves the content type of the card at a position of the rail's item list.
private class InicioTrilhoContentType(
    private val contentType: (Cartao) -> Any?,
    private val items: List<Cartao>,
) : (Int) -> Any? {
    /**
     * An index outside items throws rather than yielding a null type.
     */
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
