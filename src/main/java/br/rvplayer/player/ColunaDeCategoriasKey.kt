/*
 * Turns a list index into the key that key computes for items[index].
 */
package br.rvplayer.player

class ColunaDeCategoriasKey(
    private val key: (Categoria) -> Any,
    private val items: List<Categoria>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any = key(items[index])
}
