package br.rvplayer.player

/** Aplica a função de chave ao item na posição pedida, pro `items(key = ...)`. */
internal class FolhaSerieItemKeyLambda(
    private val key: (TempMarco) -> Any,
    private val items: List<TempMarco>,
) : (Int) -> Any {
    /**
     * The index must be valid for items, or this throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
