/*
 * Maps an index to contentType's result for that item; an index outside items makes get throw.
 */
package br.rvplayer.player

public class ListasDoInicioTipo(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    public override operator fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
