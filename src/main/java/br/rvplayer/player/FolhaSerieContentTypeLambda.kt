package br.rvplayer.player

/** Aplica a função de tipo de conteúdo ao episódio na posição pedida. */
internal class FolhaSerieContentTypeLambda(
    private val contentType: (Episodio) -> Any,
    private val items: List<Episodio>,
) : (Int) -> Any {
    /**
     * The index must be valid for items, or this throws.
     */
    override fun invoke(index: Int): Any = contentType(items[index])
}
