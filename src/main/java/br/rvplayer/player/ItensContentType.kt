package br.rvplayer.player

/** Converte a posição na lista no tipo de conteúdo do item. */
class ItensContentType<T>(
    private val contentType: (T) -> Any?,
    private val items: List<T>
) : (Int) -> Any? {
    /**
     * An index outside the list throws; items with equal types can reuse compositions.
     */
    override operator fun invoke(index: Int): Any? =
        contentType(items[index])
}
