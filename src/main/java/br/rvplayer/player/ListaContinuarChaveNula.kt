package br.rvplayer.player

// Tipo de conteúdo padrão: nenhum
object ListaContinuarChaveNula : (ItemHistorico) -> Nothing? {
    /**
     * Ignores the item, so every row gets the same null type.
     */
    override fun invoke(item: ItemHistorico): Nothing? {
        return null
    }
}
