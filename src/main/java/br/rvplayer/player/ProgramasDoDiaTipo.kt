/*
 * Maps a list index to the contentType function's result for the item stored there.
 */
package br.rvplayer.player

class ProgramasDoDiaTipo(private val contentType: kotlin.jvm.functions.Function1<Any?, Any?>, private val items: List<Any?>) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(p1: Int): Any? {
        return contentType.invoke(items[p1])
    }
}
