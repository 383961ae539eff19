/*
 * Returns null for each index, though items[index] still throws out of range.
 */
package br.rvplayer.player

class PainelDeCanaisContentType(
    private val items: List<Cartao>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
