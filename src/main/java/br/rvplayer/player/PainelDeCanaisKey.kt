/*
 * Builds each key from both the index and items[index] via key.
 */
package br.rvplayer.player

class PainelDeCanaisKey(
    private val key: (Int, Cartao) -> Any,
    private val items: List<Cartao>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        return key(index, items[index])
    }
}
