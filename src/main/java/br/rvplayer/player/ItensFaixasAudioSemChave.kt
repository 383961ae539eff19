package br.rvplayer.player

/**
 * Tipo de conteúdo padrão (`{ null }`) de `LazyListScope.items` na lista
 * de faixas de áudio.
 */
internal object ItensFaixasAudioSemChave : (FaixaDisponivel) -> Any? {
    /**
     * Returning null gives every audio item one shared content type.
     */
    override fun invoke(faixa: FaixaDisponivel): Any? = null
}
