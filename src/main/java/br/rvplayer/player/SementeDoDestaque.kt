package br.rvplayer.player

/**
 * Semente fixada com System.nanoTime() quando o objeto é carregado.
 */
object SementeDoDestaque {
    /**
     * Read once at class initialization, so the seed stays constant for the whole process.
     */
    val valor: Long = System.nanoTime()
}
