package br.rvplayer.player

/**
 * Cifra o que sai do aparelho e decifra o que volta.
 */
interface Cifra {
    fun cifrar(claro: ByteArray): ByteArray
    /**
     * Expects bytes made by cifrar with the same key.
     */
    fun decifrar(lacrado: ByteArray): ByteArray
}
