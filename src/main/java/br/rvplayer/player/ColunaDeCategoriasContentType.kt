/*
 * Turns a list index into the content type of items[index] via contentType.
 */
package br.rvplayer.player

class ColunaDeCategoriasContentType(
    private val contentType: (Categoria) -> Any?,
    private val items: List<Categoria>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
