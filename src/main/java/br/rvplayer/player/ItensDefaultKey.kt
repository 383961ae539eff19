package br.rvplayer.player

/** Tipo de conteúdo padrão dos itens: nenhum. */
object ItensDefaultKey : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type.
     */
    override operator fun invoke(item: Any?): Any? = null
}
