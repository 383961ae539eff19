/*
 * Maps an index to the key that key returns for items[index].
 */
package br.rvplayer.player

public class TrilhoChave(
    private val key: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    public override operator fun invoke(index: Int): Any? = key.invoke(items.get(index))
}
