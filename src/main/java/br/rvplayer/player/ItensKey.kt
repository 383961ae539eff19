package br.rvplayer.player

/** Converte a posição na lista na chave do item. */
class ItensKey<T>(
    private val key: (T) -> Any,
    private val items: List<T>
) : (Int) -> Any {
    /**
     * Keys must be unique within the list; an index outside the list throws.
     */
    override operator fun invoke(index: Int): Any =
        key(items[index])
}
