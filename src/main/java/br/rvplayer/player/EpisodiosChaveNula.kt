/*
 * A key function that returns null for every episode it receives.
 */
package br.rvplayer.player

object EpisodiosChaveNula : (Episodio) -> Any? {
    override fun invoke(e: Episodio): Nothing? = null
}
