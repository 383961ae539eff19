package br.rvplayer.player

/**
 * Chave do item da lista de faixas na posição dada: aplica `key` ao item.
 */
internal class ItensFaixasChave(
    private val key: (FaixaDisponivel) -> Any,
    private val items: List<FaixaDisponivel>,
) : (Int) -> Any {
    /**
     * Keys must be unique across items, and indice must be in range.
     */
    override fun invoke(indice: Int): Any = key(items[indice])
}
