/*
 * Gives the key function's result for the item found at the given list index.
 */
package br.rvplayer.player

class ProgramasPassadosChave(private val key: kotlin.jvm.functions.Function1<Any?, Any?>, private val items: List<Any?>) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return key.invoke(items[p1])
    }
}
