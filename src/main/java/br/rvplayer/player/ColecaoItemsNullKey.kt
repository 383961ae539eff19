package br.rvplayer.player

// Default content type used by items(): always null.
object ColecaoItemsNullKey : Function1<Any?, Void?> {
    /**
     * Ignores its argument, so every item gets the same content type.
     */
    override fun invoke(value: Any?): Void? {
        return null
    }
}
