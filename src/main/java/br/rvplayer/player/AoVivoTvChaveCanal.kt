/*
 * Turns an index-and-channel key function into an index-only one via items[index].
 */
package br.rvplayer.player

private class AoVivoTvChaveCanal(private val key: (Int, Cartao) -> Any, private val items: List<Cartao>) : (Int) -> Any {

    override fun invoke(index: Int) = key(index, items[index])
}
