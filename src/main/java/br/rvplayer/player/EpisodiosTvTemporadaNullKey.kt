/*
 * Returns null for every season number it receives.
 */
package br.rvplayer.player

private object EpisodiosTvTemporadaNullKey : (Int) -> Any? {
    override fun invoke(temporada: Int): Any? = null
}
