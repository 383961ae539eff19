/*
 * A key function that returns null for every episode it receives.
 */
package br.rvplayer.player

object SeguirEpisodiosChaveNula : (Episodio) -> Any? {
    override fun invoke(e: Episodio): Nothing? = null
}
