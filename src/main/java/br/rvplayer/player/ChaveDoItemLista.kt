/*
 * Turns a per-item key function into one taking an index: key(items[index]).
 */
package br.rvplayer.player

private class ChaveDoItemLista(private val key: kotlin.jvm.functions.Function1<Any?, Any>, private val items: List<Any?>) : kotlin.jvm.functions.Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
