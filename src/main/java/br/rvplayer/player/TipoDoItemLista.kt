/*
 * Turns a per-item content-type function into one taking an index: contentType(items[index]).
 */
package br.rvplayer.player

private class TipoDoItemLista(private val contentType: kotlin.jvm.functions.Function1<Any?, Any?>, private val items: List<Any?>) : kotlin.jvm.functions.Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
