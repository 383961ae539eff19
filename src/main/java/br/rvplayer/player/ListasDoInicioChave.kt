/*
 * Maps an index to the key function's result for the item at that position.
 */
package br.rvplayer.player

public class ListasDoInicioChave(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    public override operator fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
