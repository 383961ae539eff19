/*
 * Maps an index to the content type that contentType returns for the element at that index.
 */
package br.rvplayer.player

public class ColecoesDoInicioTipo(
    private val contentType: Function1<Any?, Any?>,
    private val items: List<Any?>,
) : Function1<Int, Any?> {
    public override operator fun invoke(index: Int): Any? {
        return this.contentType.invoke(this.items.get(index))
    }
}
