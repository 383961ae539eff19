/*
 * Maps a list index to the key that the key function gives that item.
 */
package br.rvplayer.player

class PainelRelacionadosChave(private val key: (Any?) -> Any?, private val items: List<Any?>) : (Int) -> Any? {
    override fun invoke(it: Int): Any? {
        return key(items[it])
    }
}
