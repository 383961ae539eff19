/*
 * Gives every channel index the same null content type.
 */
package br.rvplayer.player

private class AoVivoTvCanalTipo(private val items: List<Cartao>) : (Int) -> Any? {

    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
