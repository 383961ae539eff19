package br.rvplayer.player

/** Chave do item no índice dado, obtida pela função de chave aplicada ao item. */
private class ChaveItem<T>(
    private val chave: (T) -> Any?,
    private val itens: List<T>,
) : (Int) -> Any? {
    /**
     * indice must be within itens, or itens[indice] throws IndexOutOfBoundsException.
     */
    override fun invoke(indice: Int): Any? = chave(itens[indice])
}
