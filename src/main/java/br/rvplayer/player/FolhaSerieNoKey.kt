package br.rvplayer.player

/** Tipo de conteúdo padrão: sempre nulo. */
internal object FolhaSerieNoKey : (Any?) -> Any? {
    /**
     * Ignores the item, so every item gets the same null content type.
     */
    override fun invoke(item: Any?): Any? = null
}
