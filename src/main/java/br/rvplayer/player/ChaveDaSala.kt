package br.rvplayer.player

import java.security.SecureRandom
import java.util.Base64

/**
 * Chave de uma sala: guarda o TEXTO da chave e sabe gerá-la/validá-la.
 */
data class ChaveDaSala(val texto: String) {
    /** Nunca mostra a chave. */
    override fun toString() = "ChaveDaSala"

    companion object {
        // 32 bytes em base64 seguro para URL, sem preenchimento: 43 caracteres.
        private val FORMATO = Regex("[A-Za-z0-9_-]{43}")

        /**
         * Uses 32 bytes from SecureRandom, so the text always has 43 characters, matches FORMATO
         * and passes de().
         */
        fun nova(): ChaveDaSala =
            ChaveDaSala(
                Base64.getUrlEncoder().withoutPadding()
                    .encodeToString(ByteArray(32).also { SecureRandom().nextBytes(it) })
            )

        /** A chave, limpa de espaços — ou nula se não parece uma sala. */
        fun de(texto: String?): ChaveDaSala? =
            texto?.trim()?.takeIf { FORMATO.matches(it) }?.let { ChaveDaSala(it) }
    }
}
