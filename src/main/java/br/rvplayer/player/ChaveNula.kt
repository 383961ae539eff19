package br.rvplayer.player

/** Tipo de conteúdo padrão dos itens da lista: nenhum. */
private object ChaveNula : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
