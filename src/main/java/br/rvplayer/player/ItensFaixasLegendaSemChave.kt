package br.rvplayer.player

/**
 * Tipo de conteúdo padrão (`{ null }`) de `LazyListScope.items` na lista
 * de faixas de legenda.
 */
internal object ItensFaixasLegendaSemChave : (FaixaDisponivel) -> Any? {
    /**
     * Null puts all subtitle items under one shared content type.
     */
    override fun invoke(faixa: FaixaDisponivel): Any? = null
}
