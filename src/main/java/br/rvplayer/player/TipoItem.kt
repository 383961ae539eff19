package br.rvplayer.player

/** Tipo de conteúdo do item no índice dado, homólogo a [ChaveItem]. */
private class TipoItem<T>(
    private val tipo: (T) -> Any?,
    private val itens: List<T>,
) : (Int) -> Any? {
    /**
     * indice must be within itens, or itens[indice] throws IndexOutOfBoundsException.
     */
    override fun invoke(indice: Int): Any? = tipo(itens[indice])
}
