/*
 * Turns a channel-only key function into an index key via items[index].
 */
package br.rvplayer.player

private class AoVivoTvGuiaChave(private val key: (Cartao) -> Any, private val items: List<Cartao>) : (Int) -> Any {

    override fun invoke(index: Int) = key(items[index])
}
