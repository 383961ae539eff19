package br.rvplayer.player

/**
 * Tipo de conteúdo do item da lista de faixas na posição dada: aplica
 * `contentType` ao item.
 */
internal class ItensFaixasTipo(
    private val contentType: (FaixaDisponivel) -> Any?,
    private val items: List<FaixaDisponivel>,
) : (Int) -> Any? {
    /**
     * Items with equal results can reuse each other's composition.
     */
    override fun invoke(indice: Int): Any? = contentType(items[indice])
}
