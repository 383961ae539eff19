/*
 * Looks up the item at an index and returns its content type.
 */
package br.rvplayer.player

class PainelRelacionadosTipo(private val contentType: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        return contentType(items[it])
    }
}
