/*
 * Returns null as the key for every category, whatever its contents.
 */
package br.rvplayer.player

object ColunaDeCategoriasKeyDefault : Function1<Categoria, Void?> {
    override fun invoke(item: Categoria): Void? = null
}
