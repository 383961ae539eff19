package br.rvplayer.player

/** Aplica a função de chave ao episódio na posição pedida, pro `items(key = ...)`. */
internal class FolhaSerieKeyLambda(
    private val key: (Episodio) -> Any,
    private val items: List<Episodio>,
) : (Int) -> Any {
    /**
     * The index must be valid for items, or this throws.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
