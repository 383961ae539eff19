package br.rvplayer.player

// Default content type for list items: none
private object SemTipoDeItem : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item gets null as content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
