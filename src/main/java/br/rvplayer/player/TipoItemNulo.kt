package br.rvplayer.player

/**
 * Function object that ignores its argument and always returns null.
 */
private object TipoItemNulo : (Any?) -> Any? {
    override fun invoke(value: Any?): Any? {
        return null
    }
}
