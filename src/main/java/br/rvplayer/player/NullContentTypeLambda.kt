/*
 * Content-type function that ignores its argument and always returns null.
 */
package br.rvplayer.player

private data object NullContentTypeLambda : (Any?) -> Any? {
    override fun invoke(p1: Any?): Nothing? = null
}
