package br.rvplayer.player

/** Aplica a função de tipo de conteúdo ao item na posição pedida. */
internal class FolhaSerieItemTypeLambda(
    private val contentType: (TempMarco) -> Any,
    private val items: List<TempMarco>,
) : (Int) -> Any {
    /**
     * The index must be valid for items, or this throws.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
